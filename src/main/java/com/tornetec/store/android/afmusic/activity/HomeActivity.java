/*
 * Home screen. On create it checks the device and the manifest for Google Cloud Messaging and
 * registers unless the device is already registered both locally and on the server. Once
 * BaseSessionActivity calls onReady, it listens to the accelerometer. When the z reading goes
 * non-negative and then negative, it opens the sky screen. Buttons open the playlist, the sky
 * screen and the settings.
 */
package com.tornetec.store.android.afmusic.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tornetec.store.android.afmusic.GoogleAnalytics;
import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.system.Intentor;
import com.google.android.gcm.GCMRegistrar;

public class HomeActivity extends BaseSessionActivity
        implements SensorEventListener {
    private static final String TAG = "MITSHomeActivity";
    private SensorManager mSensorMngr;
    private Sensor mAccelerometer;
    /**
     * Armed by a non-negative z reading, so the gesture needs a face-up phase before the tilt that
     * fires it.
     */
    private boolean readyForSky = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        mSensorMngr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorMngr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(this);

        // Make sure the manifest was properly set.
        GCMRegistrar.checkManifest(this);

        // Registration runs only when either the local or the server-side registration is missing.
        if (GCMRegistrar.isRegistered(this)
                && GCMRegistrar.isRegisteredOnServer(this)) {
            Log.v(TAG, "Already registered");
        } else {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "HomeActivity.onStart()");
        super.onStart();
        GoogleAnalytics.getInstance().trackPageView("Home screen", "Home screen", "Home screen");
    }

    @Override
    protected void onReady() {
        // listen to the accelerometer for the gesture detection
        mSensorMngr.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        // Reset on every ready call, so a reading already below zero cannot open the sky screen
        // until z has been non-negative once.
        readyForSky = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving home clears the zone and the special-op shown flag, so the info can appear again
        // next time.
        MusicInTheSky.setZone(null);
        MusicInTheSky.setSpecOpInfoShown(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onReady, which runs from onResume.
        mSensorMngr.unregisterListener(this);
    }

    // Sensors callbacks

    // implementing gestureDetection
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }

    public void onSensorChanged(SensorEvent evt) {
        // values[2] is the z axis; it drops below zero as the screen turns from facing up toward
        // facing down.
        if (evt.values[2] < 0) {
            if (readyForSky) {
                Log.d(TAG, "Sensor changed and readyForSky, starting Sky Activity");
                // Unregistering first makes the gesture open the sky screen only once; onReady
                // registers again on the next resume.
                mSensorMngr.unregisterListener(this);

                Intentor.startSkyActivity(this);
            }
        } else {
            readyForSky = true;
        }
    }

    // Buttons callbacks

    public void onPlaylist(View v) {
        // The button press is logged to Google Analytics before the playlist opens.
        GoogleAnalytics.getInstance().trackEvent("Home screen", "Playlist button", "Button pressed");
        Intentor.startPlaylist(this);
    }

    public void onSky(View v) {
        Intentor.startSkyActivity(this);
    }

    public void onSettings(View v) {
        Intentor.startSettings(this);
    }
}
