/*
 * Drives the app end to end inside one Robolectric test. run() gives the device sensors, media and
 * a location fix, creates every declared service once, launches HomeActivity, then polls. Each
 * poll advances the main looper, and step() then feeds started services, builds started activities
 * onto mStack and tears down finishing ones along with their results. mStack mirrors the back
 * stack, with the foreground activity last, and mServices holds the single live instance of each
 * service. Polling stops after QUIET_ROUNDS polls in a row in which step() reports nothing.
 */
package com.tornetec.store.android.afmusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornetec.store.android.afmusic.activity.HomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, played on Robolectric: Robolectric creates MusicInTheSky from the manifest;
 * this gives the shadows the device parts the app asks for, launches HomeActivity as the home
 * screen would, starts every activity and service the app starts, hands back the results, and
 * prints each screen reached. It stops when the app waits for the user.
 * The device's location fix is the first zone of the server stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private static final String TAG = "MITSLauncher";
	/** Rounds of 200 ms with nothing new before the app counts as waiting for the user. */
	private static final int QUIET_ROUNDS = 50;
	/**
	 * Handed to the shadow LocationManager as the GPS fix in giveDeviceParts.
	 */
	private static final double LATITUDE = 48.8566, LONGITUDE = 2.3522;

	/** One activity on the back stack, with who started it and for which request. */
	private static class Entry {
		ActivityController<? extends Activity> mController;
		/**
		 * The entry that gets this entry's result in finish(); null for the home launch, and no
		 * result is delivered once the caller has left mStack.
		 */
		Entry mCaller;
		/**
		 * The intent the caller started, passed back to receiveResult so the caller's shadow can
		 * pair the result with its request.
		 */
		Intent mIntent;
		/**
		 * -1 for plain startActivity calls and for the home launch; finish() returns a result only
		 * when this is 0 or more.
		 */
		int mRequestCode;
	}

	/**
	 * Back stack in launch order: the last element is the foreground activity, as top() reads it.
	 */
	private final List<Entry> mStack = new ArrayList<Entry>();
	/**
	 * Keyed by the class name from the manifest, which equals getComponent().getClassName() of the
	 * app's explicit service intents.
	 */
	private final Map<String, Service> mServices = new HashMap<String, Service>();
	/**
	 * Incremented before each onStartCommand, so start ids run 1, 2, 3 across all services
	 * together.
	 */
	private int mStartId;
	private Application mApp;

	/**
	 * Runs the class through JUnitCore so RobolectricTestRunner builds the Android environment;
	 * the exit status is 0 only when the run succeeded.
	 */
	public static void main(String[] args) {
		JUnitCore core = new JUnitCore();
		core.addListener(new TextListener(System.out));
		System.exit(core.run(Launcher.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		apiserver.ApiServer.ensureStarted();
		mApp = RuntimeEnvironment.getApplication();
		// Device parts go in before any activity exists, so the first screen already finds
		// sensors, media info and a location.
		giveDeviceParts();
		// Services exist before the first bind, because a bind only gets a binder that was
		// registered in advance.
		createServices();

		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(mApp, HomeActivity.class);
		// No caller and request code -1: the home screen returns no result to anyone.
		start(null, home, -1);

		int quiet = 0;
		while (quiet < QUIET_ROUNDS) {
			// Advances the paused main looper by 200 ms of simulated time, running every task that
			// falls due; the short real sleep gives background threads time to post their work
			// back. With QUIET_ROUNDS at 50, the app counts as waiting after 50 empty rounds,
			// about 10 s of simulated time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
			// Any movement resets the count, so a screen change in round 49 starts the wait again
			// from zero.
			quiet = step() ? 0 : quiet + 1;
		}
		System.out.println("The app waits for the user on " + name(top()));
	}

	private void giveDeviceParts() {
		SensorManager sm = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
		// Registered so that the app's lookups for these sensor types find a sensor instead of
		// none.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		// Every data source the app sets reports a length of 30000 ms and a preparation delay of
		// zero, so prepareAsync completes without waiting.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(LATITUDE);
		fix.setLongitude(LONGITUDE);
		// Given the current time, so the fix carries a real timestamp rather than zero.
		fix.setTime(System.currentTimeMillis());
		// Sets the shadow's last known location and delivers the fix to the listeners registered
		// for it.
		shadowOf((android.location.LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
	}

	/**
	 * Hands on what the app asked for since the last step: started services, started activities,
	 * finished activities with their results. True when anything happened.
	 */
	private boolean step() {
		boolean moved = false;
		Intent service;
		// getNextStartedService removes each intent it returns, so every start is handled once;
		// binds appear here too, and startService filters them out.
		while ((service = shadowOf(mApp).getNextStartedService()) != null) {
			startService(service);
			moved = true;
		}
		ShadowActivity.IntentForResult started;
		// Only the top activity is polled, but each start makes the new entry the top, so a chain
		// of starts is followed to its end within one step.
		while (!mStack.isEmpty()
				&& (started = shadowOf(top().mController.get()).getNextStartedActivityForResult()) != null) {
			start(top(), started.intent, started.requestCode);
			moved = true;
		}
		// Walks from the top down so that a removal never shifts an entry not yet visited; several
		// finishing entries leave in one step, the top one first.
		for (int i = mStack.size() - 1; i >= 0; i--) {
			if (mStack.get(i).mController.get().isFinishing()) {
				finish(mStack.get(i));
				moved = true;
			}
		}
		// Only the latest toast text is printed; reset clears it so the same toast is not printed
		// twice. A toast on its own does not count as movement.
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("[toast] " + toast);
			ShadowToast.reset();
		}
		return moved;
	}

	@SuppressWarnings("unchecked")
	private void start(Entry caller, Intent intent, int requestCode) {
		Class<? extends Activity> cls;
		try {
			// The intent must name its component explicitly; the class is loaded by that name.
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Entry e = new Entry();
		e.mCaller = caller;
		e.mIntent = intent;
		e.mRequestCode = requestCode;
		// The order follows Android: the caller pauses, setup creates and resumes the new
		// activity, and then the caller stops.
		if (caller != null) {
			caller.mController.pause();
		}
		mStack.add(e);
		e.mController = Robolectric.buildActivity(cls, intent);
		e.mController.setup();
		// A caller that finished itself while starting is not stopped here; step() later removes
		// it through finish().
		if (caller != null && !caller.mController.get().isFinishing()) {
			caller.mController.stop();
		}
		print(e);
	}

	private void finish(Entry e) {
		Activity a = e.mController.get();
		// The entry below comes back to the foreground only when the top one leaves; a finishing
		// entry further down just disappears.
		boolean wasTop = e == top();
		mStack.remove(e);
		e.mController.pause();
		Entry back = wasTop ? top() : null;
		if (back != null) {
			// restart runs onRestart and onStart, and the result is delivered before resume, as on
			// Android.
			back.mController.restart();
		}
		// Results go only to a caller that is still on mStack and asked with
		// startActivityForResult; a plain start has request code -1 and gets nothing.
		if (e.mCaller != null && e.mRequestCode >= 0 && mStack.contains(e.mCaller)) {
			ShadowActivity shadow = shadowOf(a);
			shadowOf(e.mCaller.mController.get()).receiveResult(e.mIntent, shadow.getResultCode(),
					shadow.getResultIntent());
		}
		if (back != null) {
			back.mController.resume();
			print(back);
		}
		// The leaving activity is torn down last, after the one below is already visible again.
		e.mController.stop().destroy();
	}

	/**
	 * The app's services run as long as the app: each is created once, at start, and its binder
	 * answers the app's binds (Robolectric creates no service on a bind).
	 */
	@SuppressWarnings("unchecked")
	private void createServices() throws Exception {
		// Each service is created and bound once here; every later bind from the app gets this
		// same binder, and every start reaches this same instance through mServices.
		for (ServiceInfo info : mApp.getPackageManager().getPackageInfo(mApp.getPackageName(),
				PackageManager.GET_SERVICES).services) {
			Intent intent = new Intent().setClassName(mApp, info.name);
			Service s = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name), intent)
					.create().get();
			mServices.put(info.name, s);
			IBinder binder = s.onBind(intent);
			// A service whose onBind returns null can only be reached by starts.
			if (binder != null) {
				shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, info.name), binder);
			}
		}
	}

	/**
	 * Robolectric also lists a bind's intent among the started ones: only intents with extras are
	 * starts.
	 */
	private void startService(Intent intent) {
		// Each start gives the shared instance the intent with flags 0 and the next start id, and
		// the service is printed by its short class name.
		if (intent.getExtras() != null) {
			mServices.get(intent.getComponent().getClassName()).onStartCommand(intent, 0, ++mStartId);
			System.out.println("[service] " + intent.getComponent().getShortClassName());
		}
	}

	private Entry top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
	}

	private static String name(Entry e) {
		return e == null ? "nothing" : e.mController.get().getClass().getSimpleName();
	}

	/** The screen: the activity and the texts it shows. */
	private void print(Entry e) {
		StringBuilder texts = new StringBuilder();
		collectTexts(e.mController.get().getWindow().getDecorView(), texts);
		System.out.println("[screen] " + name(e) + texts);
	}

	private static void collectTexts(View v, StringBuilder out) {
		// An invisible or gone view hides its whole subtree, so the texts of its children are
		// skipped as well.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, and each text is appended as " | text", so a line reads
		// "[screen] Name | first | second".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" | ").append(((TextView) v).getText());
		}
		// Children are visited in index order, so texts appear depth-first from the decor view
		// down.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
