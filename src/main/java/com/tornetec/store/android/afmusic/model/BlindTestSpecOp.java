/*
 * Builds a blind-test operation from the shared fields plus a "questions" array, turning each
 * entry into a QuestionModel.
 */
package com.tornetec.store.android.afmusic.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines the BlindTestSpecOp.
 */
public class BlindTestSpecOp extends AbsSpecOps{
	
	private static final String TAG = "MITSQuizSpecOp";

	/** gaQuestions. */
    public List<QuestionModel> gaQuestions = new ArrayList<QuestionModel>();

    /**
	 * Constructor
	 * @param data : JSONObject
	 * @throws JSONException
	 */
	public BlindTestSpecOp (final JSONObject data) throws JSONException {
		super(data);
		
        JSONArray jsQuestions = data.getJSONArray("questions");
        
        // Questions keep the array's order, and one malformed entry throws, so no partial object
        // is returned.
        for (int i = 0; i < jsQuestions.length(); ++i) {
        	this.gaQuestions.add (new QuestionModel(jsQuestions.getJSONObject(i)));
        }
	}

}
