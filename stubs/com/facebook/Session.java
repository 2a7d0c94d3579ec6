/*
 * Stand-in for the Facebook SDK 3 com.facebook.Session, which can't be had here. Facebook's sign-in
 * is played by one local account of this device: opening a session signs it in at once, without a
 * dialog, with a token that names that account. The token and the granted permissions are cached
 * as the SDK caches them, so a later start finds the session open again until it is closed and
 * cleared. State changes reach the callbacks through the main looper, as the SDK posts them.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class Session {
	private static final String TAG = "FacebookSession";

	/** Holds the device's one account (kept for good) and the token cache (cleared on logout). */
	private static final String PREFS = "com.facebook.Session";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_PERMISSIONS = "permissions";

	private static Session sActiveSession;

	private final Context mContext;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private final List<String> mPermissions = new ArrayList<String>();
	private String mToken;
	private SessionState mState;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/**
	 * The permissions an open session asks for; the SDK also names the activity that shows the
	 * dialog, which the stand-in does without.
	 */
	public static class NewPermissionsRequest {
		private final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions;
		}
	}

	private Session(Context context) {
		mContext = context;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	/**
	 * Signs the device's account in and makes its session the active one. As in the SDK, without
	 * login UI only a cached token opens it (null otherwise); the permissions granted before it was
	 * closed come back with it.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!allowLoginUI && prefs.getString(KEY_TOKEN, null) == null) {
			return null;
		}

		String account = prefs.getString(KEY_ACCOUNT, null);
		if (account == null) {
			account = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_ACCOUNT, account).commit();
		}

		final Session session = new Session(activity.getApplicationContext());
		// The token names the account, so the app's server knows who signs in by it.
		session.mToken = "local-" + account;
		session.mPermissions.addAll(prefs.getStringSet(KEY_PERMISSIONS, new HashSet<String>()));
		session.saveTokenInformation();
		Log.i(TAG, "Opened the session of " + account + " with " + session.mPermissions);

		sActiveSession = session;
		if (callback != null) {
			session.addCallback(callback);
		}
		// The state goes straight to OPENED, skipping the SDK's CREATED and OPENING states, so
		// callbacks hear just this one change.
		session.changeState(SessionState.OPENED);
		return session;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return mState == SessionState.CLOSED;
	}

	public SessionState getState() {
		return mState;
	}

	public String getAccessToken() {
		return mToken;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(mPermissions);
	}

	/**
	 * The account grants what is asked, as when the user accepts the SDK's dialog: the grant comes
	 * back later through the main looper and is reported as OPENED_TOKEN_UPDATED.
	 */
	public void requestNewPublishPermissions(final NewPermissionsRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (String permission : request.mPermissions) {
					if (!mPermissions.contains(permission)) {
						mPermissions.add(permission);
					}
				}
				saveTokenInformation();
				Log.i(TAG, "Granted " + request.mPermissions);
				changeState(SessionState.OPENED_TOKEN_UPDATED);
			}
		});
	}

	/** Signs out: the cached token and permissions go, the device's account stays. */
	public void closeAndClearTokenInformation() {
		mToken = null;
		mPermissions.clear();
		mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.remove(KEY_TOKEN).remove(KEY_PERMISSIONS).commit();
		Log.i(TAG, "Closed the session");
		changeState(SessionState.CLOSED);
	}

	/** UiLifecycleHelper hears the changes of the active session while its activity is resumed. */
	void addCallback(StatusCallback callback) {
		// The SDK makes addCallback and removeCallback public; here only classes in this package
		// can call them.
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	private void saveTokenInformation() {
		mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_TOKEN, mToken)
				.putStringSet(KEY_PERMISSIONS, new HashSet<String>(mPermissions)).commit();
	}

	/** Tells the callbacks registered now; each call is posted, as the SDK does. */
	private void changeState(final SessionState state) {
		mState = state;
		final Handler handler = new Handler(Looper.getMainLooper());
		for (final StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, state, null);
				}
			});
		}
	}
}
