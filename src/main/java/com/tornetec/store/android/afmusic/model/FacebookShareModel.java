/*
 * Holds the four texts of a social share read from JSON. The body text is a template that getText
 * fills with user and song values by plain string substitution.
 */
package com.tornetec.store.android.afmusic.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines the FacebookShareModel available.
 */
public class FacebookShareModel {
	
	private final static String TAG = "MITSFacebookShareModel";
	
	/** SPEC_OP_PICTURE_LINK. */
	public final static String SPEC_OP_PICTURE_LINK = "http://static.example/css/gfx/logo.png";
	
	/**REPLACE_FIRSTNAME.*/
	private final static String REPLACE_FIRSTNAME = "##_FIRSTNAME_##";
	/**REPLACE_LASTNAME.*/
	private final static String REPLACE_LASTNAME =  "##_LASTNAME_##";
	/**REPLACE_ARTIST.*/
	private final static String REPLACE_ARTIST =  "##_ARTIST_##";
	/**REPLACE_TITLE.*/
	private final static String REPLACE_TITLE =  "##_TITLE_##";
	
	/**
	 * Template that may contain the four ##_..._## markers; it is kept unfilled so each getText
	 * call starts from it.
	 */
	private String text;

	private String link;
	
	private String subtitle;

	private String title;

	/**
	 * Constructor
	 * @param facebook : JSONObject
	 * @throws JSONException 
	 */
	public FacebookShareModel(final JSONObject facebook) throws JSONException {
		
		this.title = facebook.getString("title");
		this.link = facebook.getString("link");
		this.subtitle = facebook.getString("subtitle");
		this.text = facebook.getString("text");
	}

	public String getTitle() {
		return this.title;
	}

	public String getLink() {
		return this.link;
	}	
	
	public String getSubtitle() {
		return this.subtitle;
	}

	/**
	 * Replacement runs in a fixed order (first name, last name, artist, title) and each step swaps
	 * every literal occurrence. For example, "Hi ##_FIRSTNAME_##, ##_TITLE_##" with first name "A"
	 * and title "T" gives "Hi A, T". A marker placed inside an earlier argument is also replaced
	 * by a later step. A null argument throws NullPointerException.
	 */
	public String getText(final String firstName, final String lastName, final String artist, final String title) {
		return this.text.replace(REPLACE_FIRSTNAME, firstName).replace(REPLACE_LASTNAME, lastName).replace(REPLACE_ARTIST, artist).replace(REPLACE_TITLE, title);
	}
}
