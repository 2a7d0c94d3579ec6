/*
 * Key strings for values stored through the Preferences base class; Util reads the sound-effects
 * key as a boolean that defaults to true.
 */
package com.tornetec.store.android.afmusic.system;

import com.zalravio.wilda.preferences.Preferences;

public class PersistentStorage extends Preferences {
	private static final String TAG = "MITSPersistentStorage";
	
	public static final String PREF_USER = "MITS.user";
	public static final String PREF_USER_ID = "MITS.user_id";
	public static final String PREF_LOGGED_THROUGH_FACEBOOK = "MITS.facebook_login";
	public static final String PREF_SOUND_EFFECTS = "MITS.sound_effects";
}
