/*
 * Login entry screen. It hosts LoginChooserFragment and launches the splash screen on first
 * creation. It finishes if the splash is cancelled, and on a successful login it returns RESULT_OK
 * to its caller. A cancelled login leaves the chooser open.
 */
package com.tornetec.store.android.afmusic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tornetec.store.android.afmusic.GoogleAnalytics;
import com.tornetec.store.android.afmusic.fragment.LoginChooserFragment;
import com.tornetec.store.android.afmusic.system.Intentor;

public class LoginChooser extends FragmentActivity {
    private static final String TAG = "MITSLoginChooser";

    private LoginChooserFragment frgLogin;

    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // savedState is null only on first creation. On recreation the fragment manager has
        // already restored the fragment, so adding it again or relaunching the splash would
        // duplicate them.
        if (savedState == null) {
            frgLogin = new LoginChooserFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, frgLogin).commit();

            // First we launch the splashscreen.
            Intentor.startSplashscreen(this);
        } else {
            // The fragment was already added, so we look it up.
            frgLogin = (LoginChooserFragment) getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance().trackPageView("Login screen", "Login screen", "Login screen");
    }

    /**
     * Splash cancel closes the chooser. A login that ends OK passes RESULT_OK up and closes it.
     * Any other login result keeps it open for another attempt.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Intentor.REQUEST_SPLASHSCREEN:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;

            case Intentor.REQUEST_LOGIN:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                // Codes not handled here go to the base class, which can pass them on to fragments
                // such as the hosted chooser.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
