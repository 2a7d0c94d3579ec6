/*
 * Receives push messages through the GCM base service, which reads the sender ids from
 * getSenderIds. On registration the id is sent to the server with API.gcmAddDevice, and the device
 * is marked registered only if that request succeeds. Each incoming message marks the shared app
 * data for renewal and posts a status-bar notification that opens HomeActivity.
 */
package com.tornetec.store.android.afmusic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tornetec.store.android.afmusic.activity.HomeActivity;
import com.tornetec.store.android.afmusic.system.API;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.zalravio.wilda.network.RequestException;

/**
 * Handling of push notifications
 */
public class GCMIntentService extends GCMBaseIntentService
{
	public final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
    /**
     * Built once so that getSenderIds returns the same one-element array on every call.
     */
    private final static String[] SENDER_ID_ARRAY = { SENDER_ID };
    
    @Override
    protected String[] getSenderIds(Context context)
    {
        return SENDER_ID_ARRAY;
    }

	private static final String TAG = "MITSGCMIntentService";

	@Override
	protected void onError(Context context, String errorId)
	{
		Log.e(TAG, "Cannot registre Push Notifications: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		Log.d(TAG, "onMessage()");
		String message = intent.getExtras().getString("message");
		generateNotification(context, message);
	}

	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		Log.d(TAG, "onRegistered: " + registrationId);
		try
		{
			API.gcmAddDevice(registrationId);
			// Runs only when gcmAddDevice returned without a RequestException, so a failed server
			// call leaves the device unmarked.
			GCMRegistrar.setRegisteredOnServer(this, true);
		} catch (RequestException e)
		{
			Log.e(TAG, "Failed to register Push Notifications on server.", e);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		Log.d(TAG, "onUnregistered: " + registrationId);
	}

	private static void generateNotification(Context context, String message)
	{
		// Makes the next MusicInTheSky.hasData() call return false, so screens reload user and
		// zone data after the push.
		MusicInTheSky.renewData();
		
		long when = System.currentTimeMillis();
		Intent notificationIntent = new Intent(context, HomeActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
	    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and refreshes its
		// extras instead of creating a new one per message.
		PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = new Notification();
		notification.tickerText = message;
		notification.icon = R.drawable.ic_launcher;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = when;
		notification.setLatestEventInfo(context, context.getString(R.string.app_name), message, pi);
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every push uses notification id 0, so a new message replaces the previous notification
		// instead of stacking.
		notificationManager.notify(0, notification);
	}
}
