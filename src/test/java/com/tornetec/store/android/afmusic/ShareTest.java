/*
 * Signs in through the login chooser's Facebook button against the test server, then opens the
 * unlock screen for the zone's first song and taps share. Right after the click the publish
 * permission is not yet granted and no toast has shown. The test then polls until the publish-ok
 * toast appears, and expects the session to hold publish_actions by then.
 */
package com.tornetec.store.android.afmusic;

import static com.tornetec.store.android.afmusic.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.tornetec.store.android.afmusic.activity.LoginChooser;
import com.tornetec.store.android.afmusic.activity.UnlockSongActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Facebook share, from a user signed in through the login chooser's Facebook way.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void shareAsksThePublishPermissionThenPosts() {
		TestSupport.startServer();
		Activity chooser = Robolectric.setupActivity(LoginChooser.class);
		chooser.findViewById(R.id.btnFacebook).performClick();
		// The chooser finishes only once the Facebook sign-in completes, and that happens
		// asynchronously, so the test polls for it.
		waitFor(chooser::isFinishing);
		MusicInTheSky.setSpecOpInfoShown(true);

		Intent intent = new Intent(chooser, UnlockSongActivity.class).putExtra(
				"com.tornetec.store.android.afmusic.EXTRA_SONG_ID", MusicInTheSky.getZone().getSongs().get(0).getSongID());
		Activity unlock = Robolectric.buildActivity(UnlockSongActivity.class, intent).setup().get();
		unlock.findViewById(R.id.btnFacebookShare).performClick();
		// Both the permission request and the post complete later, after the click has returned.
		assertFalse(Session.getActiveSession().getPermissions().contains("publish_actions"));
		assertNull(ShadowToast.getTextOfLatestToast());

		String published = unlock.getString(R.string.facebook_publish_ok);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& published.equals(ShadowToast.getTextOfLatestToast().toString()));
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
	}
}
