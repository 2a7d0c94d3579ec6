/*
 * Serves as the application object and a static store of shared state. onCreate saves the one
 * instance in mInstance, and every static accessor goes through it, so they need onCreate to have
 * run first. It loads the user from persistent storage, starts analytics and subscribes to
 * location updates only until the first fix arrives. The zone, special operation and Facebook
 * share models are set later from outside. renewData raises a flag that the next hasData call
 * consumes.
 */
package com.tornetec.store.android.afmusic;

import android.app.Application;
import android.location.Address;
import android.location.Location;
import android.util.Log;

import com.tornetec.store.android.afmusic.model.AbsSpecOps;
import com.tornetec.store.android.afmusic.model.FacebookShareModel;
import com.tornetec.store.android.afmusic.model.SongModel;
import com.tornetec.store.android.afmusic.model.UserModel;
import com.tornetec.store.android.afmusic.model.ZoneModel;
import com.zalravio.wilda.location.ILocationReceiver;
import com.zalravio.wilda.location.LocationManager;

import java.util.List;

import org.json.JSONException;

/**
 * Storing state variables (user id, zone, user data).
 * Track location.
 */
public class MusicInTheSky extends Application implements ILocationReceiver
{
	
	private final static String TAG = "MITSMusicInTheSky";
	/**
	 * Assigned in onCreate; the static methods below read it without a null check.
	 */
	private static MusicInTheSky mInstance;

	private UserModel mUser;

	// Zone data
	private boolean mToRenewData = false;
	/**
	 * Null until setZone is called, which keeps hasData false until then.
	 */
	private ZoneModel mZone;
	

	// Location
	private LocationManager mLocationManager;

	// Spec op
	private boolean mHasSpecOp;
	private boolean mSpecOpInfoShown;
	private AbsSpecOps mSpecOp;
	
	// Facebook Share
	private FacebookShareModel mFbUnlock;
	private FacebookShareModel mFbPlayer;
	
	// Heuristics of target hit
	public static int TARGET_RADIUS;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Assigned before anything else in onCreate, so later steps and callbacks can reach the
		// static accessors.
		mInstance = this;
		
		
		try
		{
			// On JSONException mUser stays null: hasData() then returns false and getCurrentUserId()
			// returns null.
			mUser = UserModel.createFromPersistentStorage();
		} catch (JSONException e)
		{
			Log.w(TAG, e);
		}
		
		// Location
		mLocationManager = new LocationManager(this);
		// Passes this object as receiver; the callbacks below drop the subscription after the
		// first fix.
		mLocationManager.subscribeLocationUpdates(this);
		
		GoogleAnalytics.getInstance().startTracker(this);
		
	}

	public static MusicInTheSky getInstance()
	{
		return mInstance;
	}

	
	public static void renewData()
	{
		// Only raises the flag; hasData clears it on its next call.
		mInstance.mToRenewData = true;
	}
	
	/**
	 * Indicates if all the needed data is correctly loaded or initialized.
	 * Clears the pending renewal flag.
	 * @return true if user and zone are loaded and no renewal was requested
	 */
	public static boolean hasData()
	{
		// Example: user and zone set and renewData called gives false on the first call, then true
		// on the next call, because the flag is cleared below.
		boolean returnedFalse = (mInstance.mUser == null || mInstance.mZone == null || mInstance.mToRenewData);
		
		// Cleared even when the result is false for a missing user or zone, so one renewal request
		// yields at most one false result.
		mInstance.mToRenewData = false;
		
		return (!returnedFalse);
	}

	public static UserModel getCurrentUser()
	{
		return mInstance.mUser;
	}
	
	public static void setUser(UserModel user)
	{
		mInstance.mUser = user;
	}
	
	public static ZoneModel getZone()
	{
		return mInstance.mZone;
	}
	
	public static void setZone(ZoneModel zone)
	{
		mInstance.mZone = zone;
	}

	public static String getCurrentUserId()
	{
		return mInstance.mUser == null ? null : mInstance.mUser.getUserId();
	}
	
	public static SongModel getSongFromPlaylist(String songId)
	{
		// Needs a loaded user; with mUser null this dereferences null, so check hasData or
		// getCurrentUser first.
		return getSongFromList(songId, mInstance.mUser.getSongs());
	}

	public static SongModel getSongFromZone(String songId)
	{
		return getSongFromList(songId, mInstance.mZone.getSongs());
	}
	
	private static SongModel getSongFromList(String songId, List<SongModel> songs)
	{
		for(SongModel s: songs)
		{
			// Exact, case-sensitive match; the first matching song is returned, and null comes
			// back for an empty list or no match.
			if(s.getSongID().contentEquals(songId))
				return s;
		}
		return null;
	}
	
	
	public static Location getLocation()
	{
		// Reads the location manager's last known fix, which stays at the first fix because the
		// subscription ends then.
		return mInstance.mLocationManager.getLastKnownLocation();
	}

	
	/*********** ILocationReceiver implementation ***********************/

	@Override
	public void onLocating()
	{
		// NOP
	}
	
	@Override
	public void onLocationChanged(Location loc)
	{
		// Unsubscribes on the first fix, so location is sampled once per process start.
		mLocationManager.unsubscribeLocationUpdates(this);
	}
	
	@Override
	public void onAddressed(Location loc, Address address)
	{
		// NOP
	}

	@Override
	public void onAddressUnavailable(Location loc)
	{
		// NOP 
	}

	@Override
	public void onLocationUnavailable()
	{
		// NOP
	}
	
	
	/******************* Spec Ops *************************/
	public static boolean hasSpecOp()
	{
		// Set separately from mSpecOp, so this flag and getSpecOp() can disagree unless callers
		// set both.
		return mInstance.mHasSpecOp;
	}
	
	public static void setHasSpecOp(boolean value)
	{
		mInstance.mHasSpecOp = value;
	}
	
	public static void setSpecOp(AbsSpecOps specop)
	{
		mInstance.mSpecOp = specop;
	}
	
	public static AbsSpecOps getSpecOp()
	{
		return mInstance.mSpecOp;
	}
	
	public static boolean wasSpecOpInfoShown()
	{
		return mInstance.mSpecOpInfoShown;
	}
	
	public static void setSpecOpInfoShown(boolean specOpInfoShown)
	{
		mInstance.mSpecOpInfoShown = specOpInfoShown;
	}
	
	public static void setFbUnlock(FacebookShareModel fbUnlock)
	{
		mInstance.mFbUnlock = fbUnlock;
	}
	
	public static FacebookShareModel getFbUnlock()
	{
		return mInstance.mFbUnlock;
	}
	
	public static void setFbPlayer(FacebookShareModel fbPlayer)
	{
		mInstance.mFbPlayer = fbPlayer;
	}
	
	public static FacebookShareModel getFbPlayer()
	{
		return mInstance.mFbPlayer;
	}

}
