/*
 * Stand-in for Google Analytics for Android v1's
 * com.google.android.apps.analytics.GoogleAnalyticsTracker, which can't be had here: keeps the page
 * views and events it is given, as the tracker stores hits until they are sent, and on dispatch
 * logs them as sent to the session's account and lets them go.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";

	private static GoogleAnalyticsTracker sInstance;

	/** Hits kept until the next dispatch. */
	private final List<String> mHits = new ArrayList<String>();
	private boolean mDebug;
	private String mAccountId;

	private GoogleAnalyticsTracker() {
	}

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleAnalyticsTracker();
		}
		return sInstance;
	}

	/** In debug mode each hit is also logged when it is kept. */
	public synchronized void setDebug(boolean debug) {
		mDebug = debug;
	}

	public synchronized void startNewSession(String accountId, Context context) {
		mAccountId = accountId;
		Log.i(TAG, "Session started for " + accountId);
	}

	public synchronized void trackPageView(String pageUrl) {
		keep("page view " + pageUrl);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		keep("event " + category + " / " + action + " / " + label + " / " + value);
	}

	/**
	 * Nothing is sent over the network, and unlike the library's dispatch, which returns a
	 * boolean, this returns nothing.
	 */
	public synchronized void dispatch() {
		for (String hit : mHits) {
			Log.i(TAG, "Sent to " + mAccountId + ": " + hit);
		}
		mHits.clear();
	}

	/** Ends the session; hits not yet dispatched are kept for the next one. */
	public synchronized void stopSession() {
		Log.i(TAG, "Session of " + mAccountId + " stopped");
		mAccountId = null;
	}

	private void keep(String hit) {
		mHits.add(hit);
		if (mDebug) {
			Log.d(TAG, "Kept " + hit);
		}
	}
}
