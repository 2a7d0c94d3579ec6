/*
 * Stand-in for the Facebook SDK 3 com.facebook.UiLifecycleHelper, which can't be had here: follows
 * an activity's lifecycle for the stand-in Session, reopening a cached session on creation and
 * relaying the active session's state changes to the activity's callback while it is resumed.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Activity mActivity;
	private final Session.StatusCallback mCallback;

	/** The session the callback was added to, so it is removed from that same one. */
	private Session mSession;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		mActivity = activity;
		mCallback = callback;
	}

	/** As the SDK's helper, a token cached by an earlier start opens the session without a dialog. */
	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.openActiveSession(mActivity, false, null);
		}
	}

	public void onResume() {
		mSession = Session.getActiveSession();
		if (mSession != null) {
			mSession.addCallback(mCallback);
		}
	}

	public void onPause() {
		if (mSession != null) {
			mSession.removeCallback(mCallback);
			mSession = null;
		}
	}

	/** The stand-in shows no login dialog, so no result comes back for the session. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** The active session outlives the activity, so there is nothing to save. */
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
