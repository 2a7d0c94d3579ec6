/*
 * Keeps a user profile parsed from JSON together with a separate song list. The constructor
 * creates the empty list and then calls parse; songs are filled only by setSongs. The profile JSON
 * can be saved to and reloaded from persistent storage under one preference key.
 */
package com.tornetec.store.android.afmusic.model;

import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.system.PersistentStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines the userModel.
 */
public class UserModel {
	
	private final static String TAG = "MITSUserModel";
	
	/** mUserId. */
	private String mUserId;
	/** mEmail. */
	private String mEmail;
	/** mFirstName. */
	private String mFirstName;
	/** mLastName. */
	private String mLastName;
	/** mFacebookId. */
	private String mFacebookId;
	/** mBirthdate. */
	private String mBirthdate;
	/** mOptin. */
	private boolean mOptin;
	/** mHasvalidpassport. */
	private boolean mHasvalidpassport;
	/** maSongs. */
	private List<SongModel> maSongs;

	/**
	 * Constructor
	 * @param user : JSONObject
	 * @throws JSONException
	 */
	public UserModel(final JSONObject user) throws JSONException {
		
		// The list is created before parse so setSongs and getSongs work even though parse never
		// touches songs.
		this.maSongs = new ArrayList<SongModel>();
		
		parse (user);
	}
	
	/**
	 * Can be called again to refresh profile fields and leaves songs untouched; if a key is
	 * missing, the fields already assigned keep their new values.
	 */
	public void parse (final JSONObject user) throws JSONException {
		
		this.mEmail = user.getString("email");
		this.mFirstName = user.getString("firstname");
		this.mLastName = user.getString("lastname");
		this.mFacebookId = user.getString("facebookID");
		this.mUserId = user.getString("userID");
		this.mBirthdate = user.getString("birthdate");
		// Only the text "1" gives true, so "0", "true" or an empty value give false; a JSON number
		// 1 is read as "1" and also counts.
		this.mOptin = "1".equals(user.getString("optin"));
		this.mHasvalidpassport = "1".equals(user.getString("hasvalidpassport"));
	}
	
	public void setSongs(final JSONArray songlist) throws JSONException {
		
		// Clearing first makes each call replace the list; if an entry fails midway, only the
		// songs before it remain.
		this.maSongs.clear();
		
		for (int i = 0; i < songlist.length(); ++i) {
			SongModel song = new SongModel(songlist.getJSONObject(i));
			this.maSongs.add(song);
		}
	}

	/**
	 * @return the maSongs
	 */
	public List<SongModel> getSongs() {
		// Returns the live list, so later setSongs calls change what callers already hold.
		return this.maSongs;
	}

	public String getUserId() {
		return this.mUserId;
	}

	public String getEmail() {
		return this.mEmail;
	}
	
	public String getFirstName() {
		return this.mFirstName;
	}

	public String getLastName() {
		return this.mLastName;
	}

	public String getFacebookId() {
		return this.mFacebookId;
	}

	public String getBirthdate() {
		return this.mBirthdate;
	}

	public boolean isOptin() {
		return this.mOptin;
	}
	
	public boolean isHasvalidpassport() {
		return this.mHasvalidpassport;
	}
	
	/**
	 * Stores the JSON passed in, not this object's fields, so the caller must pass the matching
	 * user object.
	 */
	public void writeToPersistentStorage(final JSONObject jsUser) {
		PersistentStorage.write(MusicInTheSky.getInstance(), PersistentStorage.PREF_USER, jsUser.toString());
	}
	
	/**
	 * Returns null when nothing is stored; a restored user has an empty song list, and malformed
	 * stored text throws JSONException.
	 */
	public static UserModel createFromPersistentStorage() throws JSONException {
		String data = PersistentStorage.read(MusicInTheSky.getInstance(), PersistentStorage.PREF_USER);
		
		return (data == null ? null : new UserModel(new JSONObject(data)));
	}
}
