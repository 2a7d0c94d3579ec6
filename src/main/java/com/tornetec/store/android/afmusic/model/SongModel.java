package com.tornetec.store.android.afmusic.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines the songModel available.
 */
public class SongModel {
	
	private final static String TAG = "MITSSongModel";
	
	/** The song's title. */
	private String mTitle;
	/** The song's album. */
	private String mAlbum;
	/** The song's artist. */
	private String mArtist;
	/** The song's thumb nail image url. */
	private String mThumbnailUrl;
	/** The song's image url. */
	private String mImageUrl;
	/** The mp3 file path. */
	private String mFilePath;
	/** The duration. */
	private String mDuration;
	/** The song id. */
	private String mSongID;
	/** Is the song fav or not. */
	private boolean mFavourite;
	
	/**
	 * Constructor
	 * @param song : JSONObject
	 * @throws JSONException
	 */
	public SongModel(final JSONObject song) throws JSONException {

		// Only a fav value of 1 marks a favourite; a missing or non-numeric fav reads as 0 and
		// gives false.
		setFavourite(song.optInt("fav") == 1);
		// Every other key is required and a missing one throws JSONException; duration is kept as
		// the string received, not parsed.
		setSongID(song.getString("songID"));
		setTitle(song.getString("title"));
		setAlbum(song.getString("album"));
		setArtist(song.getString("artist"));
		setDuration(song.getString("duration"));
		setImageUrl(song.getString("imageurl"));
		setThumbnailUrl(song.getString("thumbnailurl"));
		setFilePath(song.getString("filepath"));
	}
	
	/**
	 * @return the mTitle
	 */
	public String getTitle() {
		return this.mTitle;
	}
	/**
	 * @param title the mTitle to set
	 */
	public void setTitle(final String title) {
		this.mTitle = title;
	}
	/**
	 * @return the mAlbum
	 */
	public String getAlbum() {
		return this.mAlbum;
	}
	/**
	 * @param album the mAlbum to set
	 */
	public void setAlbum(final String album) {
		this.mAlbum = album;
	}
	/**
	 * @return the mArtist
	 */
	public String getArtist() {
		return this.mArtist;
	}
	/**
	 * @param artist the mArtist to set
	 */
	public void setArtist(final String artist) {
		this.mArtist = artist;
	}
	/**
	 * @return the mThumbnailUrl
	 */
	public String getThumbnailUrl() {
		return this.mThumbnailUrl;
	}
	/**
	 * @param thumbnailUrl the mThumbnailUrl to set
	 */
	public void setThumbnailUrl(final String thumbnailUrl) {
		this.mThumbnailUrl = thumbnailUrl;
	}
	/**
	 * @return the mImageUrl
	 */
	public String getImageUrl() {
		return this.mImageUrl;
	}
	/**
	 * @param imageUrl the mImageUrl to set
	 */
	public void setImageUrl(final String imageUrl) {
		this.mImageUrl = imageUrl;
	}
	/**
	 * @return the mFilePath
	 */
	public String getFilePath() {
		return this.mFilePath;
	}
	/**
	 * @param filePath the mFilePath to set
	 */
	public void setFilePath(final String filePath) {
		this.mFilePath = filePath;
	}

	/**
	 * @return the mDuration
	 */
	public String getDuration() {
		return this.mDuration;
	}

	/**
	 * @param duration the mDuration to set
	 */
	public void setDuration(final String duration) {
		this.mDuration = duration;
	}

	public String getSongID() {
		return this.mSongID;
	}

	public void setSongID(final String songID) {
		this.mSongID = songID;
	}

	public boolean isFavourite() {
		return this.mFavourite;
	}

	/**
	 * Changes only this object; the JSON it was built from is not updated.
	 */
	public void setFavourite(final boolean favourite) {
		this.mFavourite = favourite;
	}
}
