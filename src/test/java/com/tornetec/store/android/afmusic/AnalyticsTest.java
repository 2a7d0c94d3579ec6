/*
 * Checks tracking by reading what the tracker logs. sent() collects the log lines under the
 * tracker's tag that carry the sent prefix, and strips that prefix to leave hits such as "page
 * view Home screen / …". Opening the home screen must send its page view at once. The playlist
 * button's event must stay queued until the activity is stopped and restarted.
 */
package com.tornetec.store.android.afmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tornetec.store.android.afmusic.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Analytics: what the screens track reaches the tracker, which sends it on dispatch.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	private static List<String> sent() {
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			if (item.msg.startsWith("Sent to UA-XXXXXXXX-X: ")) {
				hits.add(item.msg.substring("Sent to UA-XXXXXXXX-X: ".length()));
			}
		}
		return hits;
	}

	@Test
	public void pageViewsAreSentAtOnceAndEventsWithTheNext() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		assertTrue(sent().contains("page view Home screen / Home screen / Home screen"));

		int sentBefore = sent().size();
		home.get().onPlaylist(null);
		// An unchanged count shows that pressing the button only queued the event and sent
		// nothing.
		assertEquals(sentBefore, sent().size());
		home.pause().stop().restart();
		assertTrue(sent().contains("event Home screen / Playlist button / Button pressed / 0"));
	}
}
