/*
 * Shows the user data form from the layout and checks it on confirm. When the starting intent
 * requires a valid passport and the form has none ticked, an alert stops the step; otherwise the
 * form's fragment updates the account.
 */
package com.tornetec.store.android.afmusic.activity.specop;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.fragment.SignupAndSettingsFragment;
import com.tornetec.store.android.afmusic.system.Intentor;

/**
 * Asks a winner to confirm their data before the participation is sent. Saving the data ends it
 * with RESULT_OK; leaving it by back tells the result screen not to participate.
 */
public class SpecOpConfirmDataActivity extends FragmentActivity {
	@SuppressWarnings("unused")
	private static final String TAG = "MITSSpecOpConfirmDataActivity";

	private SignupAndSettingsFragment frgUserData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spec_op_confirm_data);
		// Looked up after setContentView, which creates the layout's fragment; onConfirm relies on
		// this being non-null.
		frgUserData = (SignupAndSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.frgUserData);
	}

	public void onConfirm(View v) {
		// Some draws need a valid passport; the user must tick it before taking part.
		if (getIntent().getBooleanExtra(Intentor.EXTRA_PASSPORT_REQUIRED, false) && !frgUserData.getHasValidPassport()) {
			new AlertDialog.Builder(this).setTitle(R.string.app_name)
					.setMessage(R.string.spec_op_valid_passport_required_dialog)
					.setPositiveButton(android.R.string.ok, null).show();
		} else {
			frgUserData.updateAccount(true);
		}
	}
}
