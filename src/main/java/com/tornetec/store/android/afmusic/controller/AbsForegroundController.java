/*
 * Base for controllers attached to a FragmentActivity that show a loading dialog: onPreExecute
 * shows it under a fixed fragment tag and onPostExecute finds it by that tag and dismisses it.
 */
package com.tornetec.store.android.afmusic.controller;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.fragment.ProgressDialog;
import com.zalravio.wilda.network.RequestException;

public abstract class AbsForegroundController<Params, ReturnType> extends AbsController<FragmentActivity, Params, ReturnType> {
	
	private static final String TAG = "MITSAbsForegroundController";
	private static final String DIALOG_FRAGMENT_TAG = "ProgressDialog";
		
	public AbsForegroundController(FragmentActivity c) {
		super(c);
	}
	
	@Override
	public void onPreExecute() throws RequestException {
		ProgressDialog.getInstance(mContext.getString(R.string.dialog_loading))
			.show(mContext.getSupportFragmentManager(), DIALOG_FRAGMENT_TAG);
	}
	
	@Override
	public void onPostExecute() {
		DialogFragment frg = (DialogFragment) mContext.getSupportFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG);
		// Null means the dialog is not in the fragment manager, so dismissal is skipped.
		if (frg != null) {
			frg.dismiss();
		}
	}
}
