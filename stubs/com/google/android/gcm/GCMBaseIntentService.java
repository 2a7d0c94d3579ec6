/*
 * Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService, which can't
 * be had here: the base of the app's GCMIntentService. It takes the intents the stand-in push
 * service delivers (a registration id from GCMRegistrar.register, or a message) and hands them to
 * the app's callbacks on the IntentService's worker thread.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract String[] getSenderIds(Context context);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	/** A message's intent carries the data the push was sent with as extras. */
	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	public final void onHandleIntent(Intent intent) {
		final Context context = getApplicationContext();
		final String action = intent.getAction();
		// Only registration and message intents are handled: unlike the library, onUnregistered
		// and onError are never called and no wake lock is held.
		if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			onRegistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
		} else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			onMessage(context, intent);
		}
	}
}
