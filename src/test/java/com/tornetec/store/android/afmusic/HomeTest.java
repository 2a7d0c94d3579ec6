/*
 * Tests the home screen of a user signed in with an empty playlist and zone. setUp registers an
 * accelerometer with Robolectric's sensor manager before the activity is created, so the screen
 * can subscribe to it. lie() then pushes readings straight to the registered listeners. Screens
 * the activity opens are read back from its queue of started activities, one per call.
 */
package com.tornetec.store.android.afmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;

import com.tornetec.store.android.afmusic.activity.HomeActivity;
import com.tornetec.store.android.afmusic.activity.PlaylistActivity;
import com.tornetec.store.android.afmusic.activity.SettingsActivity;
import com.tornetec.store.android.afmusic.activity.SkyActivity;
import com.tornetec.store.android.afmusic.view.MITSButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The home screen of a signed-in user: the flip gesture and the buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private HomeActivity mHome;
	private ShadowSensorManager mSensors;
	private Sensor mAccelerometer;

	@Before
	public void setUp() throws Exception {
		// Empty playlist and zone songs are enough, since these tests only need a signed-in user.
		PlayerTest.signIn(new JSONArray(), new JSONArray());
		mSensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added before setupActivity, so the sensor already exists when the activity looks for it.
		mSensors.addSensor(mAccelerometer);
		mHome = Robolectric.setupActivity(HomeActivity.class);
	}

	/** The phone lying with its screen up (z = +g) or down (z = -g). */
	private void lie(float z) {
		// Only z varies: with x and y at 0, gravity points straight through the screen, either
		// toward its face or its back.
		mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mAccelerometer, new float[] { 0, 0, z }).build());
	}

	private String nextScreen() {
		// getNextStartedActivity removes the intent it returns, so each call sees the next screen
		// that was started.
		return shadowOf(mHome).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void faceUpThenFaceDownOpensTheSky() {
		// Face down alone is not the gesture.
		lie(-9.8f);
		// A face-down reading with no face-up reading before it starts nothing; only the pair that
		// follows opens the sky.
		assertNull(shadowOf(mHome).getNextStartedActivity());
		lie(9.8f);
		lie(-9.8f);
		assertEquals(SkyActivity.class.getName(), nextScreen());
	}

	/** The home buttons in layout order: sky, playlist, settings. */
	private static void collectButtons(View view, List<View> buttons) {
		// Walks the tree depth-first in child order, so the list keeps the layout's order and the
		// indexes below mean sky, playlist, settings.
		if (view instanceof MITSButton)
			buttons.add(view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectButtons(((ViewGroup) view).getChildAt(i), buttons);
	}

	@Test
	public void buttonsOpenSkyPlaylistAndSettings() {
		List<View> buttons = new ArrayList<View>();
		collectButtons(mHome.findViewById(android.R.id.content), buttons);
		buttons.get(0).performClick();
		assertEquals(SkyActivity.class.getName(), nextScreen());
		buttons.get(1).performClick();
		assertEquals(PlaylistActivity.class.getName(), nextScreen());
		buttons.get(2).performClick();
		assertEquals(SettingsActivity.class.getName(), nextScreen());
	}
}
