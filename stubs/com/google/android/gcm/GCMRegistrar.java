/*
 * Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar, which can't be had
 * here. The push service is played on the device: register issues the app a registration id, keeps
 * it and delivers it to the app's <package>.GCMIntentService in a registration intent, as the
 * service's answer reaches the app. Whether the app's server knows the id is kept beside it.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String TAG = "GCMRegistrar";

	/** The actions and extra the service delivers with, as the library spells them. */
	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** The stand-in service runs on every device, so none lacks it. */
	public static void checkDevice(Context context) {
	}

	/**
	 * The service delivers to <package>.GCMIntentService, under the permission
	 * <package>.permission.C2D_MESSAGE: as the library, throws IllegalStateException when the
	 * manifest lacks either.
	 */
	public static void checkManifest(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		final String packageName = context.getPackageName();
		try {
			packageManager.getPermissionInfo(packageName + ".permission.C2D_MESSAGE", 0);
			packageManager.getServiceInfo(new ComponentName(packageName, serviceName(context)), 0);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Application does not declare " + e.getMessage(), e);
		}
	}

	public static boolean isRegistered(Context context) {
		// Unlike the library, the kept id is not dropped when the app's version changes, so it
		// survives upgrades.
		return getPreferences(context).getString(PROPERTY_REG_ID, null) != null;
	}

	public static boolean isRegisteredOnServer(Context context) {
		// The library lets this flag lapse after a set time; here it stays until it is set again.
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/**
	 * The service gives an installed app one id whatever its senders, so the id kept from an
	 * earlier registration is handed over again. The app's service handles the intent on its own
	 * thread, as the onRegistered it calls may reach the network.
	 */
	public static void register(Context context, String... senderIds) {
		String registrationId = getPreferences(context).getString(PROPERTY_REG_ID, null);
		if (registrationId == null) {
			registrationId = "local-" + UUID.randomUUID();
			getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
		}
		Log.i(TAG, "Registered as " + registrationId);

		final Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.setClassName(context.getPackageName(), serviceName(context));
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		// The intent goes straight to the app's service, with no broadcast through a receiver as
		// in the library.
		context.startService(intent);
	}

	private static String serviceName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
