package com.tornetec.store.android.afmusic.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.controller.AbsForegroundController;
import com.tornetec.store.android.afmusic.system.API;
import com.tornetec.store.android.afmusic.system.Intentor;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A C T I V I T Y
 * 
 * Shows the terms and conditions in a TextView.
 */
public class TermsAndConditionsActivity extends FragmentActivity {

	/** A constant String holding the the tag name for LogCat output */
	private static final String TAG = "MITSTermsAndConditionsActivity";

	/**
	 * Key for keeping downloaded text across activity recreation.
	 */
	private static final String BUNDLE_TERMS = "BUNDLE_TERMS";
	
	private TextView txtTermsAndConditions;
	
	/** The terms and conditions text */
	private String termText = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_and_conditions);
		
		// The text comes first from the intent extra, then from saved state. It is downloaded only
		// when both are missing.
		txtTermsAndConditions = (TextView) findViewById(R.id.txtTermsAndConditions);
		
		// Check if we have an intent extra available holding the terms and conditions text
		String terms = getIntent().getStringExtra(Intentor.EXTRA_TERMS);
		// If we do not have an intent extra, check if we have a bundle instead
		if (terms == null && savedInstanceState != null)
			terms = savedInstanceState.getString(BUNDLE_TERMS);

		// Check we have got some text from above checks
		if (terms == null)
			// If not download them
			downloadTermsAndConditions();
		else
			// If so just display the text
			txtTermsAndConditions.setText(terms);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// termText is set only by a download. Text that came from the intent extra is not saved
		// here, but the extra is still there when the activity is recreated.
		super.onSaveInstanceState(outState);
		
	    // Save text if has been loaded and stored
	    if (termText != null)
	    	outState.putString(BUNDLE_TERMS, termText);
	}
	
	private void downloadTermsAndConditions() {
		new AsyncManager<>(new TermsAndConditionsController(this)).execute();
	}
	
	/**
	 * C O N T R O L L E R
	 * 
	 * The controller to download the terms and conditions text.
	 */
	private static class TermsAndConditionsController extends AbsForegroundController<Void, String> {

		/**
		 * The callback casts the context to TermsAndConditionsActivity, so only that activity may
		 * be passed.
		 */
		public TermsAndConditionsController(FragmentActivity context) {
			super(context);
		}
		
		@Override
		public String doInBackground(Void... arg0) throws RequestException {
			JSONObject terms = API.getTermsAndConditions();
			try {
				// A missing or non-string "terms" entry is rethrown as a RequestException, the
				// only exception this method declares.
				return terms.getString("terms");
			} catch (JSONException e) {
				throw new RequestException(600, e);
			}
		}
		
		@Override
		public void onBackgroundJobComplete(String text) {
			// The text is stored so onSaveInstanceState keeps it. If the activity is gone, the
			// text is dropped.
			if (mContext != null) {
				((TermsAndConditionsActivity) mContext).termText = text;
				((TermsAndConditionsActivity) mContext).txtTermsAndConditions.setText(text);
			}
		}
	}
}
