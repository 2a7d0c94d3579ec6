package com.tornetec.store.android.afmusic.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.tornetec.store.android.afmusic.GoogleAnalytics;
import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.controller.AbsBackgroundController;
import com.tornetec.store.android.afmusic.system.API;
import com.tornetec.store.android.afmusic.system.Util;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

import org.json.JSONObject;

/**
 * A C T I V I T Y
 * 
 * Displays the animated splashscreen.
 */
public class SplashscreenActivity extends FragmentActivity {
	
	public static final String ACTION_FACEBOOK_CONNECT = "com.tornetec.store.android.afmusic.ACTION_FACEBOOK_CONNECT";
	
	/** A constant String holding the the tag name for LogCat output */
	private static final String TAG = "MITSSplashscreenActivity";
	
	/** A boolean value to track whether the splashscreen has finished */
	private boolean splashFinished = false;
	
	/** A boolean value to track whether the zone search has finished */
	private boolean zoneSearchFinished = false;
	
	/**
	 * Starts the zone search (only when a user is logged in) and the splash animations together.
	 * finishSplash() closes the screen only after both are done.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		
		// If the user is logged in
		if (MusicInTheSky.getCurrentUser() != null) {
			// Perform a new ZoneSearch operation
			new AsyncManager<>(new ZoneSearch(this)).execute();
		} else {
			// With no user there is nothing to wait for. The flag is set now, so the end of the
			// last animation alone closes the screen with RESULT_OK.
			zoneSearchFinished = true;
			setResult(RESULT_OK);
		}
		
		// Final because the first animation's listener captures it to switch the view when that
		// animation ends.
		final ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcherSplash);
		// Reused for every animation. Each listener is attached to its own instance before that
		// instance is started.
		Animation animation;
		
		// Animation 0 - tornetec
			animation = AnimationUtils.loadAnimation(this, R.anim.splash0);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The switch happens only when the first animation ends, not when it starts.
					viewSwitcher.showNext();
				}
			});
			findViewById(R.id.imageSplashTornetec).startAnimation(animation);
		// End animation 0
		
		// Animation 1 - music
			animation = AnimationUtils.loadAnimation(this, R.anim.splash1);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// The start-up sound is tied to the second animation starting, so it follows
					// that animation's timing.
					Util.playSound(SplashscreenActivity.this, R.raw.sound_start_application);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			findViewById(R.id.imageSplashMusic).startAnimation(animation);
		// End animation 1
		
		// Animation 2 - in
			animation = AnimationUtils.loadAnimation(this, R.anim.splash2);
			findViewById(R.id.imageSplashIn).startAnimation(animation);
		// End animation 2
		
		// Animation 3 - the
			animation = AnimationUtils.loadAnimation(this, R.anim.splash3);
			findViewById(R.id.imageSplashThe).startAnimation(animation);
		// End animation 3
		
		// Animation 4 - sky
			animation = AnimationUtils.loadAnimation(this, R.anim.splash4);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The flag must be set before finishSplash() runs, or the check there fails
					// and the screen stays open.
					splashFinished = true;
					finishSplash();
				}
			});
			findViewById(R.id.imageSplashSky).startAnimation(animation);
		// End animation 4
	}
	
	/**
	 * Called when the splash animation or the zone search has finished.
	 * Closes the splashscreen via #finish() once both have finished.
	 */
	private void finishSplash() {
		// Whichever of the two jobs finishes last closes the screen. Calling this earlier does
		// nothing.
		if (splashFinished && zoneSearchFinished)
			finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every onStart, so returning to this screen counts as another open.
		GoogleAnalytics.getInstance().trackEvent("User", "Application opened", "Application opened");
	}
	
	/**
	 * C O N T R O L L E R
	 * 
	 * Perform a zone search to download the zone, its songs and other 
	 * data which is essential for the application.
	 */
	private static class ZoneSearch extends AbsBackgroundController<Void, Void>{

		public ZoneSearch(Context context) {
			super(context);
		}

		@Override
		public Void doInBackground(Void... arg0) throws RequestException {
			JSONObject result = API.zoneSearch();
			handleData(result);
			return null;
		}
		
		@Override
		public void onBackgroundJobComplete(Void obj) {
			// If the activity is gone, the result and flags are not touched.
			if (mContext != null) {
				((Activity) mContext).setResult(RESULT_OK);
				((SplashscreenActivity) mContext).zoneSearchFinished = true;
				((SplashscreenActivity) mContext).finishSplash();
			}
		}
		
		@Override
		public void onFailure(RequestException e) {
			Log.w(TAG, e);
			// A failed search still marks the search as finished, so the splash closes. Since
			// RESULT_OK is never set on this path, the caller gets the default result.
			Toast.makeText(mContext, mContext.getString(R.string.message_no_connection), Toast.LENGTH_LONG).show();
			((SplashscreenActivity) mContext).zoneSearchFinished = true;
			((SplashscreenActivity) mContext).finishSplash();
		}
	}
}
