/*
 * Checks under Robolectric that the layouts and the code agree. Each screen is opened, either
 * created only or fully set up, and its views are looked up by id and checked against the class
 * the code casts them to. Every android:onClick handler found on a visible, enabled view must
 * exist as a public method taking a View on the activity. The handlers are read out of View's
 * private listener fields by reflection. A second test inflates layouts in the app theme and
 * identifies the drawables shown by the custom button and by PictureView through their resource
 * ids.
 */
package com.tornetec.store.android.afmusic;

import static com.tornetec.store.android.afmusic.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.tornetec.store.android.afmusic.ARKit.ARLayout;
import com.tornetec.store.android.afmusic.activity.*;
import com.tornetec.store.android.afmusic.activity.specop.*;
import com.tornetec.store.android.afmusic.model.UserModel;
import com.tornetec.store.android.afmusic.view.*;
import com.zalravio.wilda.picture.PictureView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** Shorthands for the classes most views are cast to. */
	private static final Class<?> T = TextView.class, E = EditText.class, C = CheckBox.class, V = View.class;
	/**
	 * The four answer ids in order, so index 0 is answer 1; the question screen uses them for its
	 * buttons, and the blind test intro uses them for its rows.
	 */
	private static final int[] ANSWERS = { btnAnswer1, btnAnswer2, btnAnswer3, btnAnswer4 };

	/** A Facebook user, so that the screens also show their share buttons; the sounds' media info. */
	@Before
	public void signIn() throws Exception {
		// Every sound reports a 50 ms length and no preparation delay, so screens that play audio
		// can be created without real media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
		// The user has a facebookID, which makes the screens show their share buttons; org.json
		// parses leniently, so the single quotes and bare keys are accepted.
		MusicInTheSky.setUser(new UserModel(new JSONObject("{email:'ann@example.com',firstname:'Ann',lastname:'Lee',"
				+ "facebookID:'fb1',userID:'1',birthdate:'1990-1-2',optin:'0',hasvalidpassport:'0'}")));
	}

	/**
	 * Each screen opens with the views its code looks up, of the classes it casts them to; every
	 * click handler its layout names on a usable view exists on it; the button switchers follow
	 * the activities' constants.
	 */
	@Test
	public void everyScreenFindsItsViews() throws Exception {
		open(HomeActivity.class, null, false);
		Activity a = open(ForgottenPasswordActivity.class, null, false);
		check(a, edtEmail, E);
		// The terms screen reads its text from this extra, whose key is spelled out here.
		Intent terms = new Intent().putExtra("com.tornetec.store.android.afmusic.EXTRA_TERMS", "Terms");
		a = open(TermsAndConditionsActivity.class, terms, false);
		check(a, txtTermsAndConditions, T);

		// Tabbed screens are fully set up, so that the tab host creates its fragments and their
		// views exist when they are looked up.
		a = open(LoginChooser.class, null, true);
		check(a, btnMail, Button.class, btnFacebook, Button.class);

		a = open(LoginSignupMailActivity.class, null, true);
		check(a, edtEmail, E, edtPassword, E);
		checkTabs(a, "onLogin", "onCreateAccount");
		a = open(SettingsActivity.class, null, true);
		check(a, chkSoundEffects, C);
		checkTabs(a, "onBtnLogout", "onBtnSave");

		a = open(PlaylistActivity.class, null, false);
		check(a, lstPlaylist, ListView.class, emptyPlaylist, V, txtViewPlaylistTitle, T, txtViewPlaylistHint, T,
				btnSortTitles, RadioButton.class, btnSortArtists, RadioButton.class, btnSortFavourites, RadioButton.class);
		// List rows and sky objects inflate their own layouts, so they are built directly with
		// null data and checked as views.
		check(new PlaylistItem(a, null), picAlbumCover, PictureView.class, chkFavorite, C, txtAlbum, T, txtArtist, T,
				txtSong, T);

		a = open(PlayerActivity.class, null, false);
		check(a, btnPlayerControlPrev, V, btnPlayerControlNext, V, btnPlayerControlPause, ImageButton.class,
				btnFacebookShare, Button.class, btnFavorite, C, picAlbumCover, PictureView.class, txtAlbum, T,
				txtArtist, T, txtSong, T, songProgress, SongProgressBar.class, progressBarPlayer, ProgressBar.class,
				progressBarPlayerProgress, T, progressBarPlayerDuration, T);

		a = open(SkyActivity.class, null, false);
		check(a, camera_preview, SurfaceView.class, augmented_view, ARLayout.class, txtDebug, T, imgTarget,
				ImageView.class, txtCurrentTime, T, txtTotalTime, T, prbAirPlane, ProgressBar.class,
				fraAirplaneProgress, V, layAccuracy, V, btnCompass, ImageButton.class);
		check(new SongSkyObject(a, null, null, true), imgSong, ImageView.class, txtAlbum, T, txtArtist, T, txtSong, T);
		check(new HiddenCloudSkyObject(a, null, null), imgCloud, ImageView.class);

		a = open(UnlockSongActivity.class, null, false);
		check(a, txtAlbum, T, txtArtist, T, txtSong, T, txtLength, T, txtTitle, T, picAlbumCover, PictureView.class,
				btnFacebookShare, Button.class);

		// The four spec op intro screens share the same view ids and classes.
		for (Class<? extends Activity> c : List.of(HiddenSongActivity.class, AirPlaneActivity.class,
				BlindTestActivity.class, SpecOpFinishActivity.class)) {
			a = open(c, null, false);
			check(a, txtTitle, T, txtInfo, T, btnAttend, MITSButton.class, btnFacebookShare, Button.class);
		}
		a = open(SpecOpConfirmDataActivity.class, null, false);
		check(a, txtTitle, T, btnSettingsSave, Button.class, edtFirstName, E);

		a = open(BlindTestIntroActivity.class, null, false);
		check(a, btnIntro, V, songProgress, SongProgressBar.class, txtPosition, T);
		// The ids inside each answer row repeat from row to row, so each row is searched on its
		// own.
		for (int id : ANSWERS)
			check(a.findViewById(id), txtNumber, T, txtSong, T, txtArtist, T);
		// The questions show their answers once ready.
		a = Robolectric.buildActivity(BlindTestQuestionActivity.class).create().get();
		// check returns the window's decor view, so findViewById(id) on it reaches the same button
		// in order to show it.
		for (int id : ANSWERS)
			check(a, id, BlindTestButton.class).findViewById(id).setVisibility(View.VISIBLE);
		handlers(a.getWindow().getDecorView(), a.getClass());

		View dialog = LayoutInflater.from(a).inflate(R.layout.progress_dialog, null);
		check(dialog, progressBar, ProgressBar.class, txtInfo, T);

		// The splash screen is checked with no user signed in.
		MusicInTheSky.setUser(null);
		a = open(SplashscreenActivity.class, null, false);
		// The switcher has two children in order: the first holds one image, the second the four
		// title images.
		ViewSwitcher splash = (ViewSwitcher) check(a, viewSwitcherSplash, ViewSwitcher.class)
				.findViewById(viewSwitcherSplash);
		check(splash.getChildAt(0), imageSplashTornetec, V);
		check(splash.getChildAt(1), imageSplashMusic, V, imageSplashIn, V, imageSplashThe, V, imageSplashSky, V);
	}

	/** MITSButton takes its label, icon and look from the layout; PictureView its no-image picture. */
	@Test
	public void customViewsReadTheirAttributes() {
		// The app theme is applied so that the custom views' styled attributes resolve as they do
		// in the app.
		ContextThemeWrapper c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		// first walks the visible, enabled views depth first, so the button checked is the
		// earliest MITSButton in the layout.
		View sky = first(MITSButton.class, LayoutInflater.from(c).inflate(R.layout.home, null));
		assertEquals("To the sky", ((TextView) sky.findViewById(txtLabel)).getText().toString());
		// Drawables are compared by the resource id Robolectric recorded when it created them.
		assertEquals(R.drawable.button_down, resId(sky.getBackground()));
		View playlist = first(MITSButton.class, LayoutInflater.from(c).inflate(R.layout.sky, null));
		assertEquals(c.getString(R.string.home_playlist), ((TextView) playlist.findViewById(txtLabel)).getText().toString());
		assertEquals(R.drawable.playlist, resId(((ImageView) playlist.findViewById(imgIcon)).getDrawable()));
		assertEquals(R.drawable.button_black_up, resId(playlist.getBackground()));

		View player = LayoutInflater.from(c).inflate(R.layout.player, null);
		PictureView cover = (PictureView) player.findViewById(picAlbumCover);
		assertEquals(R.drawable.song_large, resId(cover.getInsetPictureView().getDrawable()));
		// With no picture loaded yet, the cover's spinner must be visible.
		assertEquals(View.VISIBLE, cover.findViewById(spinner).getVisibility());
	}

	/**
	 * Builds cls from an explicit intent that keeps any given extras; visible screens go through
	 * setup, others only through create. The main looper is then idled so that posted work, such
	 * as fragment transactions, has run before views are looked up and the handlers are checked
	 * against cls.
	 */
	private static Activity open(Class<? extends Activity> cls, Intent intent, boolean visible) throws Exception {
		Intent i = (intent == null ? new Intent() : intent).setClass(RuntimeEnvironment.getApplication(), cls);
		Activity a = visible ? Robolectric.buildActivity(cls, i).setup().get() : Robolectric.buildActivity(cls, i).create().get();
		shadowOf(Looper.getMainLooper()).idle();
		handlers(a.getWindow().getDecorView(), cls);
		return a;
	}

	/** Asserts each id is found with its class; returns the view for chaining. */
	private static View check(Object root, Object... idsAndClasses) {
		// An Activity is searched from its window's decor view; anything else is taken to be a
		// View. The arguments alternate id and class, so their count must be even.
		View v = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
		for (int i = 0; i < idsAndClasses.length; i += 2) {
			View found = v.findViewById((Integer) idsAndClasses[i]);
			// On failure the message names the missing id by its resource entry name.
			assertNotNull(v.getResources().getResourceEntryName((Integer) idsAndClasses[i]), found);
			// isInstance also accepts subclasses, so a more specific class in the layout passes.
			assertTrue(found.getClass() + " is no " + idsAndClasses[i + 1], ((Class<?>) idsAndClasses[i + 1]).isInstance(found));
		}
		return v;
	}

	/** Switches to the second tab; each tab's buttons sit in the switcher child of its constant. */
	private static void checkTabs(Activity a, String firstTabHandler, String secondTabHandler) throws Exception {
		// Besides the tab host's parts, both tabs' buttons sit in one ViewSwitcher, and child 0
		// belongs to the first tab.
		ViewSwitcher buttons = (ViewSwitcher) check(a, android.R.id.tabhost, FragmentTabHost.class,
				android.R.id.tabs, TabWidget.class, android.R.id.tabcontent, V, realtabcontent, V,
				vswButtons, ViewSwitcher.class).findViewById(vswButtons);
		assertTrue(handlers(buttons.getChildAt(0), a.getClass()).contains(firstTabHandler));
		((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		check(a, edtEmail, E, edtPassword, E, edtPasswordConfirm, E, edtFirstName, E, edtLastName, E,
				edtDateOfBirth, T, chkChangePassword, C, layoutChangePassword, V, chkSpam, C, chkHasValidPassport, C,
				txtAcceptConditions, V);
		// The button switcher must have followed the tab to child 1.
		assertEquals(1, buttons.getDisplayedChild());
		assertTrue(handlers(buttons.getChildAt(1), a.getClass()).contains(secondTabHandler));
	}

	/** The android:onClick handlers of the shown, enabled views, each checked to exist on the activity. */
	private static List<String> handlers(View root, Class<?> activity) throws Exception {
		List<String> names = new ArrayList<>();
		for (View v : all(root)) {
			// A view that never had a listener set has null listener info, and is skipped.
			Object info = field(View.class, "mListenerInfo").get(v);
			Object listener = info == null ? null : field(info.getClass(), "mOnClickListener").get(info);
			// Only handlers declared with android:onClick are instances of View's non-public
			// DeclaredOnClickListener, so the class is matched by its name; listeners set in code
			// are ignored.
			if (listener != null && listener.getClass().getName().endsWith("DeclaredOnClickListener")) {
				names.add((String) field(listener.getClass(), "mMethodName").get(listener));
				// getMethod finds only public methods, inherited ones included, and throws
				// NoSuchMethodException when the handler is absent, which fails the test.
				activity.getMethod(names.get(names.size() - 1), View.class);
			}
		}
		return names;
	}

	/** The view and its descendants, leaving out hidden or disabled ones and theirs. */
	private static List<View> all(View v) {
		List<View> views = new ArrayList<>();
		// A hidden or disabled view cuts off its whole subtree, so handlers inside a hidden
		// container are never checked.
		if (v.getVisibility() != View.VISIBLE || !v.isEnabled())
			return views;
		views.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views.addAll(all(((ViewGroup) v).getChildAt(i)));
		return views;
	}

	private static View first(Class<?> cls, View root) {
		for (View v : all(root))
			if (cls.isInstance(v))
				return v;
		// Returns null when no visible, enabled view matches.
		return null;
	}

	/**
	 * getDeclaredField searches only c itself, not its superclasses, so each field is read from
	 * the exact class that declares it.
	 */
	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}
}
