/*
 * Parses one special-operation description from a JSON object into public fields shared by every
 * operation type; subclasses call this constructor first and then read their own extra keys from
 * the same object. Every key except "passportneeded" is required, so a missing one aborts
 * construction with a JSONException. The nested "fb" object becomes the sharing texts.
 */
package com.tornetec.store.android.afmusic.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of all the Special Operations.
 */

public class AbsSpecOps {
	private final static String TAG = "MITSAbsSpecOps";

	/** TYPE_HIDDEN_SONG. */
	public static final int	TYPE_HIDDEN_SONG = 1;
	/** TYPE_AIR_PLANE. */
	public static final int TYPE_AIR_PLANE = 2;
	/** TYPE_BLIND_TEST. */
	public static final int TYPE_BLIND_TEST = 3;
	
	/** gTypeID. */
	public int		gTypeID;
	/** gID. */
	public String	gID;
	/** gIntro. */
	public String	gIntro;
	/** gIntroTitle. */
	public String	gIntroTitle;
	/** gHasDraw. */
	public boolean	gHasDraw;
	/** gTerms. */
	public String	gTerms;
	/** gSuccess. */
	public String	gSuccess;
	/** gSuccessTitle. */
	public String	gSuccessTitle;
	/** gLoose. */
	public String	gLoose;
	/** gLooseTitle. */
	public String	gLooseTitle;
	/** gPassportRequired. */
	public boolean	gPassportRequired;
	
	/** FacebookShareModel. */
	public FacebookShareModel gFbShare;

	/**
	 * Constructor
	 * @param data : JSONObject
	 * @throws JSONException
	 */
	public AbsSpecOps (final JSONObject data) throws JSONException {
		this.gID = data.getString("operationID");
		// The type id is read as a string and then parsed, so a JSON string "3" and a JSON number
		// 3 both give 3; text that is not an integer throws NumberFormatException rather than
		// JSONException.
		this.gTypeID = Integer.valueOf(data.getString("operationtypeID"));
		this.gIntroTitle = data.getString("introtitle");
		this.gIntro = data.getString("intro");
		// This is the only optional key: when it is absent or not a boolean, the value falls back
		// to false.
		this.gPassportRequired = data.optBoolean("passportneeded", false);
		this.gHasDraw = data.getBoolean("hasdraw");
		this.gTerms = data.getString("reglement");
		this.gSuccess = data.getString("success");
		this.gSuccessTitle = data.getString("successtitle");
		this.gLoose = data.getString("loose");
		this.gLooseTitle = data.getString("loosetitle");
		// The "fb" object must be present; any key missing inside it also fails this whole
		// constructor.
		this.gFbShare = new FacebookShareModel (data.getJSONObject("fb"));
	}

}
