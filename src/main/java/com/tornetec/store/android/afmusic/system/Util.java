/*
 * Static helpers that play a raw sound resource once, optionally after a delay, when the
 * sound-effects preference allows it, and that check whether every string of one collection is in
 * another.
 */
package com.tornetec.store.android.afmusic.system;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Util {
	private static final String TAG = "MITSUtil";
	/**
	 * Each started player stays in this set until its completion listener releases it and removes
	 * it.
	 */
	private static Set<MediaPlayer> mediaPlayers = new HashSet<MediaPlayer>();
	
	public static void playSound(Context c, int resid) {
		playSound(c, resid, 0);
	}
	
	public static void playSound(Context c, int resid, final long duration) {
		// Let the user decide if he wants sound or not
		if (PersistentStorage.readBoolean(c, PersistentStorage.PREF_SOUND_EFFECTS, true)) {
			Log.d(TAG, "Playing sound");
			
			final MediaPlayer mp = MediaPlayer.create(c, resid);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					mediaPlayers.remove(mp);
				}
			});
			
			// A new thread waits out the delay before starting playback, so the caller never
			// blocks. With a duration of 0 it starts at once, and if the thread is interrupted it
			// logs the interruption and starts anyway.
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(duration);
					} catch (InterruptedException e) {
						Log.w(TAG, e);
					}
					mp.start();
				}
			}.start();
			
			mediaPlayers.add(mp);
		}
	}
	
	/**
	 * An empty subset returns true, and duplicates in the subset are each checked with contains.
	 */
	public static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String item : subset) {
			if (!superset.contains(item))
				return false;
		}
		
		return true;
	}
}
