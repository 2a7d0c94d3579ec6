/*
 * Shared base for the spec op intro screens. It inflates one intro layout, reads the current spec
 * op from MusicInTheSky, and fills the title and intro text from it in onReady. Subclasses supply
 * onPlay to launch the game and handle what comes back. Back presses go through a quit
 * confirmation instead of closing at once. That dialog is built by a static method so other
 * screens in the flow can reuse it.
 */
package com.tornetec.store.android.afmusic.activity.specop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.activity.BaseSessionActivity;
import com.tornetec.store.android.afmusic.model.AbsSpecOps;
import com.tornetec.store.android.afmusic.system.Intentor;
import com.tornetec.store.android.afmusic.view.MITSButton;

public abstract class BaseSpecOpIntroActivity extends BaseSessionActivity {
	
	@SuppressWarnings("unused") private static final String TAG = "MITSBaseSpecOpIntroActivity";
	protected TextView txtTitle, txtInfo;
	private MITSButton btnConfirm;
	
	protected AbsSpecOps mSpecOp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spec_op_intro);
		
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtInfo = (TextView)findViewById(R.id.txtInfo);
		// Fetched here so mSpecOp is already set for subclasses and onTerms before onReady fetches
		// it again.
		mSpecOp = MusicInTheSky.getSpecOp();
	}
	
	protected void onReady() {
		mSpecOp = MusicInTheSky.getSpecOp();
		txtTitle.setText(mSpecOp.gIntroTitle);
		txtInfo.setText(mSpecOp.gIntro);
	}
	
	@Override
	protected boolean isSpecOpActivity() {
		return true;
	}
	
	public void onBackPressed() {
		getExitConfirmDialog(this).show();
	}
	
	public abstract void onPlay(View v);
	
	public void onTerms(View v) {
		Intentor.startTermsAndConditions(this, mSpecOp.gTerms);
	}
	
	/**
	 * Yes dismisses the dialog and finishes the given activity, while No only dismisses it and
	 * leaves the activity open. The dialog is created but not shown, so each caller calls show()
	 * itself.
	 */
	public static Dialog getExitConfirmDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.spec_op_confirm_quit_title);
		builder.setPositiveButton(R.string.spec_op_confirm_quit_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.finish();
			}});
		builder.setNegativeButton(R.string.spec_op_confirm_quit_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
		return builder.create();
	}
	
}
