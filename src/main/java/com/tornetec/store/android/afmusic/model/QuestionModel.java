/*
 * Parses one quiz question: its order, audio extract path, correct-answer number, song id and the
 * list of answer choices. Every key is required, and answers are built in array order.
 */
package com.tornetec.store.android.afmusic.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines the QuestionModel available.
 */
public class QuestionModel {
	
	private final static String TAG = "MITSQuestionModel";
	
	/** gOrder. */
	public int gOrder;
	/** gCorrectAnswer. */
	public int gCorrectAnswer;
	/** gSongId. */
	public String gSongId;
	/** gSongUrl. */
	public String gSongUrl;
    /** gaAnswers. */
    public List<AnswerModel> gaAnswers;
	/**
	 * Constructor
	 * @param question : JSONObject
	 * @throws JSONException
	 */
	public QuestionModel (final JSONObject question) throws JSONException {
		
		// getInt also accepts numeric strings such as "2"; other values throw JSONException.
		this.gOrder = question.getInt("order");
		this.gSongUrl = question.getString("extractpath");
		this.gCorrectAnswer = question.getInt ("correct");
		this.gSongId = question.getString("songID");
		this.gaAnswers = new ArrayList<AnswerModel>();
		
        JSONArray jsAnswers = question.getJSONArray("answers");
        
        // One bad answer entry aborts the whole question.
        for (int i = 0; i < jsAnswers.length(); ++i) {
        	this.gaAnswers.add (new AnswerModel(jsAnswers.getJSONObject(i)));
         }
	}

}
