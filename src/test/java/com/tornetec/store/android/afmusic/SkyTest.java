/*
 * Tests how the AR layer places sky objects and aims at them. The first test signs in with two
 * songs and feeds fake orientation and accelerometer readings aimed at the second song's icon
 * until the layer's smoothing settles. It then expects UnlockSongActivity to start for a song
 * whose details are shown, and checks that a spec op sky holds exactly one object. The second test
 * builds a marker from two locations and checks its bearing and inclination, both before and after
 * the layer is given the device's location.
 */
package com.tornetec.store.android.afmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;

import com.tornetec.store.android.afmusic.ARKit.ARLayout;
import com.tornetec.store.android.afmusic.ARKit.ARSphericalView;
import com.tornetec.store.android.afmusic.activity.SkyActivity;
import com.tornetec.store.android.afmusic.activity.UnlockSongActivity;
import com.tornetec.store.android.afmusic.view.SongSkyObject;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The sky of the zone: its songs around the user, brought into the target by turning the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyTest {

	@Test
	public void songHeldInTheTargetIsUnlocked() throws Exception {
		PlayerTest.signIn(new JSONArray(), new JSONArray().put(PlayerTest.song("1", "A")).put(PlayerTest.song("2", "B")));
		// Each song reports a 500 ms length with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The two sensors are added before the activity starts, so that its listener registration
		// finds them.
		sensors.addSensor(orientation);
		sensors.addSensor(accelerometer);
		// Back from another screen (a pause and resume), the songs are placed afresh, not added again.
		SkyActivity sky = Robolectric.buildActivity(SkyActivity.class).setup().pause().resume().get();

		ARLayout layer = (ARLayout) sky.findViewById(R.id.augmented_view);
		// arViews is private to ARLayout and is read by reflection; a count of two after the pause
		// and resume shows the songs were not added again.
		List<ARSphericalView> placed = ReflectionHelpers.getField(layer, "arViews");
		assertEquals(2, placed.size());
		SongSkyObject target = (SongSkyObject) placed.get(1);
		// Each object is measured to its content, not to the largest size a view can have.
		assertTrue(target.getMeasuredWidth() < layer.screenWidth);

		// The compass direction and tilt that put the song's icon in the screen centre: the layer
		// shows 29° of azimuth across its width and 19° of inclination down its height.
		View icon = target.findViewById(R.id.imgSong);
		// The icon centre's share of the screen width times 29° is added to the object's azimuth;
		// for example, an icon centred at 540 px on a 1080 px layer adds 14.5°, and % 360 keeps
		// the result below 360.
		double azimuth = (target.mAzimuth + 29 * (icon.getLeft() + icon.getWidth() / 2.0) / layer.screenWidth) % 360;
		// The same is done down the height with 19°, which is subtracted; with an inclination of 0
		// and a centre at half the height, this gives 0 − 9.5 − 90 = −99.5°, then converted to
		// radians for the gravity split.
		double tilt = Math.toRadians(target.mInclination - 19 * (icon.getTop() + icon.getHeight() / 2.0) / layer.screenHeight - 90);
		// The layer smooths the readings, so the phone is held still for a while.
		for (int i = 0; i < 500; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation).setAccuracy(3)
					.setValues(new float[] { (float) azimuth, 0, 0 }).build());
			// Gravity of 9.8 is split between x and z by the tilt, so the vector's length stays
			// 9.8; at a tilt of −90° all of it lies on x, negative.
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { (float) (9.8 * Math.sin(tilt)), 0, (float) (9.8 * Math.cos(tilt)) }).build());
		}
		// Its details show while it is aimed at; after 1.5 s the aimed song is unlocked.
		assertEquals(View.VISIBLE, target.findViewById(R.id.txtSong).getVisibility());
		// The unlock starts after a delay, so the test polls for it instead of checking once.
		TestSupport.waitFor(() -> shadowOf(sky).peekNextStartedActivity() != null);
		Intent unlock = shadowOf(sky).getNextStartedActivity();
		assertEquals(UnlockSongActivity.class.getName(), unlock.getComponent().getClassName());
		String songId = unlock.getStringExtra("com.tornetec.store.android.afmusic.EXTRA_SONG_ID");
		assertNotNull(songId);
		// Another song may lie in the target as well: the one unlocked is one aimed at.
		for (ARSphericalView song : placed)
			if (((SongSkyObject) song).getSong().getSongID().equals(songId))
				assertEquals(View.VISIBLE, song.findViewById(R.id.txtSong).getVisibility());

		// A special operation's sky too, while the zone runs one, holds its one object after a pause
		// and resume.
		MusicInTheSky.setHasSpecOp(true);
		SkyActivity cloud = Robolectric.buildActivity(SkyActivity.class, new Intent(sky, SkyActivity.class)
				.putExtra("com.tornetec.store.android.afmusic.EXTRA_SPEC_OP_TYPE", 3)).setup().pause().resume().get();
		List<View> clouds = ReflectionHelpers.getField(cloud.findViewById(R.id.augmented_view), "arViews");
		assertEquals(1, clouds.size());
		// Its measured height below the screen height shows that it too is measured to its
		// content.
		assertTrue(clouds.get(0).getMeasuredHeight() < layer.screenHeight);
	}

	/**
	 * Latitude stays 0, so the test points differ only in longitude and altitude.
	 */
	private static Location location(double longitude, double altitude) {
		Location location = new Location("gps");
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		return location;
	}

	/** A marker placed from its location: bearing in 0..360 and inclination in degrees, as the layer's window. */
	@Test
	public void markersArePlacedFromTheirLocations() {
		Context app = RuntimeEnvironment.getApplication();
		// About 111 m west of the device, and as high above it as it is far.
		Location target = location(-0.001, 0);
		// At the equator, 0.001° of longitude is about 111 m; an altitude equal to that ground
		// distance puts the target at a 45° elevation, and due west at a 270° bearing.
		target.setAltitude(location(0, 0).distanceTo(target));
		ARSphericalView marker = new ARSphericalView(app, location(0, 0), target) {};
		marker.location = target;
		assertEquals(270, marker.mAzimuth, 0.5);
		assertEquals(45, marker.mInclination, 0.5);

		// Once the device's location is set, the layer takes the bearing from there: now east.
		ARLayout layer = new ARLayout(app, null);
		layer.addARView(marker);
		// The device is placed 0.002° west, so the target now lies 0.001° to its east: bearing
		// 90°, and the same distance and height keep the inclination at 45°.
		layer.curLocation = location(-0.002, 0);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// A single orientation reading makes the layer recompute the marker's placement from
		// curLocation.
		layer.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(orientation).setAccuracy(3).setValues(new float[] { 90, 0, 0 }).build());
		assertEquals(90, marker.mAzimuth, 0.5);
		assertEquals(45, marker.mInclination, 0.5);
	}
}
