/*
 * Static helpers over one private SharedPreferences file, for string and boolean values. Each
 * write opens an editor and commits it at once, so the value is on disk when the call returns and
 * the calling thread waits for that. erase clears every key in the file, not just the ones these
 * helpers wrote.
 */
package com.zalravio.wilda.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept on the device, in one shared preferences file of the application.
 */
public class Preferences {
	private static final String TAG = "WildAPreferences";
	private static final String FILE = "wilda_preferences";

	private static SharedPreferences get(Context c) {
		return c.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/**
	 * @return the value, null when absent
	 */
	public static String read(Context c, String key) {
		return get(c).getString(key, null);
	}

	public static void write(Context c, String key, String value) {
		get(c).edit().putString(key, value).commit();
	}

	public static boolean readBoolean(Context c, String key, boolean defaultValue) {
		return get(c).getBoolean(key, defaultValue);
	}

	public static void writeBoolean(Context c, String key, boolean value) {
		get(c).edit().putBoolean(key, value).commit();
	}

	/**
	 * Removes every value.
	 */
	public static void erase(Context c) {
		get(c).edit().clear().commit();
	}
}
