/*
 * Wraps a GoogleAnalyticsTracker in a lazily created singleton, and defines the string labels
 * passed as category, action and label. startTracker must run before trackPageView, trackEvent or
 * stopTracker, because those methods use the tracker field it assigns. Page views are dispatched
 * at once, while events are only queued by the tracker. MusicInTheSky.onCreate starts the session
 * on the shared instance.
 */
package com.tornetec.store.android.afmusic;

import android.content.Context;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Google Analytics tracking functions
 */
public class GoogleAnalytics
{
	/**
	 * Created on the first getInstance() call and then shared for the life of the process.
	 */
	private static GoogleAnalytics instance = null;
	/**
	 * Null until startTracker runs; the other tracking methods dereference it without a check.
	 */
	GoogleAnalyticsTracker tracker;
	
	public static final String SKYVIEW = "Skyview";
	public static final String PLAYLIST_SCREEN = "Playlist screen";
	public static final String PLAYER_SCREEN = "Player screen";
	public static final String PARAMETER_SCREEN = "Parameter screen";
	public static final String UNLOCK_SCREEN = "Unlock screen";
	public static final String LOGIN_SCREEN = "Login screen";
	public static final String HOME_SCREEN = "Home screen";
	
	/**
	 * Possible categories for trackEvent or sections for trackPageView; the button constants below
	 * serve as labels.
	 */
	public static final String APP = "Application";
	public static final String USER = "User";
	
	public static final String SONG_PLAYBACK = "Song playback";
	public static final String SONG_PLAYBACK_START = "playback started";
	public static final String SONG_PLAYBACK_STOP = "playback ended";
	

	public static final String BUTTON_PRESSED = "Button pressed";
	
	public static final String LOGIN_SCRENN_NATIVE_BUTTON = "Native account button";
	public static final String LOGIN_SCREEN_FB_BUTTON = "FB Connect button";
	
	public static final String PLAYLIST_TITLES_FILTER_BUTTON = "Title button";
	public static final String PLAYLIST_ARTIST_FILTER_BUTTON = "Artiste button";
	public static final String PLAYLIST_FAVOURITE_FILTER_BUTTON = "Favoris button";
	public static final String PLAYLIST_SONGCLICK_BUTTON = "Playlist song clicked";
	public static final String PLAYLIST_CLOSE_BUTTON = "Close button";
	
	/**
	 * Several constants share the value "Close button" across screens, so the screen string passed
	 * beside them is the only thing that tells them apart in reports.
	 */
	public static final String PLAYER_SCREEN_CLOSE_BUTTON = "Close button";
	public static final String PLAYER_SCREEN_PLAY_BUTTON = "Play button";
	public static final String PLAYER_SCREEN_FB_SHARE_BUTTON = "FB Share button";
	
	public static final String PARAMETER_BACK_BUTTON = "Back button";
	public static final String PARAMETER_DISCONNECT_BUTTON = "Disconnect button";
	public static final String PARAMETER_UPDATE_ACCOUNT_BUTTON = "Update account button";
	
	public static final String HOME_SCREEN_PARAMETER_BUTTON = "Parameter button";
	public static final String HOME_SCREEN_PLAYLIST_BUTTON = "Playlist button";
	
	public static final String APPLICATION_OPENED = "Application opened";
	public static final String APPLICATION_CLOSED = "Application closed";
	public static final String APPLICATION_ENTER_BG = "Application enters Background";
	public static final String APPLICATION_CAME_FROM_BG = "Application came from Background";
	
	public static final String SONG_PLAYED = "Song played";
	public static final String SONG_UNLOCKED = "Song unlocked";
	
	public static final String UNLOCK_SCREEN_CLOSE_BUTTON = "Close button";
	public static final String UNLOCK_SCREEN_FBSHARE_BUTTON = "FB Share button";
	public static final String UNLOCK_SCREEN_FAVOURITE_BUTTON = "Favoris button";
	public static final String UNLOCK_SCREEN_PLAY_BUTTON = "Play button";
	
	public static final String SKYVIEW_PARAMETER_BUTTON = "Parameter button";
	public static final String SKYVIEW_PLAYLIST_BUTTON = "Playlist button";
	public static final String SKYVIEW_CLOSE_BUTTON = "Close button";
	
	public static final String TIMESPENT_ON_SKYVIEW = "Time spend on skyview";
	public static final String TIMESPENT_ON_PLAYLIST = "Time spend on playlist";
	public static final String TIMESEPT_PER_SESSION = "Session time";

	
	public void startTracker(Context act){
		
		//start tracker
		tracker = GoogleAnalyticsTracker.getInstance();
		// Debug mode makes the tracker log its own activity in addition to the Log calls here.
		tracker.setDebug(true);
		tracker.startNewSession("UA-XXXXXXXX-X", act);
		
		Log.i("startTracker", "////////////////////////////////////////////////////////////////// TRACK START");
	}
	
	
	public void trackPageView(String section, String pagetype, String pageName){
		
		// The three parts form one path, e.g. ("Application", "Home screen", "Playlist button")
		// becomes "Application / Home screen / Playlist button".
		tracker.trackPageView(section + " / " + pagetype + " / " + pageName);
		// Sends queued hits right away, including any events queued by earlier trackEvent calls.
		tracker.dispatch();
		
		Log.d("///////////////////////////////////// trackPageView", section + " / " + pagetype + " / " + pageName);
	}
	
	
	public void trackEvent(String category, String action, String label){
		
		// The numeric value is always 0; events carry only their three strings and wait for the
		// next dispatch.
		tracker.trackEvent(category, action, label, 0);
		
		Log.d("///////////////////////////////////// trackEvent", category + " / " + action + " / " + label);
	}
	
	
	public void stopTracker(){
		
		// Ends the session started in startTracker; calling it before startTracker dereferences a
		// null tracker.
		tracker.stopSession();
	}
	
    private GoogleAnalytics() {
    }
    
    
    /**
     * Lazy creation without synchronization, so the first call is expected on the main thread.
     */
    public static GoogleAnalytics getInstance() {
		if (instance == null) {
		     instance = new GoogleAnalytics();
		}
		return instance;
	}
	

}
