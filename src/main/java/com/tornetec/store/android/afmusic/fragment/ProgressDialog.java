/*
 * A DialogFragment that shows a message and forwards cancellation. getInstance packs the message
 * into the arguments and makes the dialog non-cancelable, onCreateView reads the message back, and
 * onCancel passes the event on to an optional listener given through setOnCancelListener.
 */
package com.tornetec.store.android.afmusic.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornetec.store.android.afmusic.R;

/**
 * The waiting dialog: a spinner and a message. Not cancelable unless the caller says so, since the
 * background jobs behind it cannot be left by back.
 */
public class ProgressDialog extends DialogFragment {
	@SuppressWarnings("unused")
	private static final String TAG = "MITSProgressDialog";

	/**
	 * The message goes through the arguments so a recreated dialog keeps it.
	 */
	private static final String ARG_MESSAGE = "ProgressDialog.ARG_MESSAGE";

	private DialogInterface.OnCancelListener mOnCancelListener;

	/**
	 * Create dialogs through this method: onCreateView reads the message from the arguments that
	 * it sets.
	 */
	public static ProgressDialog getInstance(String message) {
		ProgressDialog dialog = new ProgressDialog();
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		dialog.setArguments(args);
		// Callers that want back to cancel must call setCancelable(true) afterwards; only then can
		// onCancel run.
		dialog.setCancelable(false);
		return dialog;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		mOnCancelListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.progress_dialog, container, false);
		((TextView) v.findViewById(R.id.txtInfo)).setText(getArguments().getString(ARG_MESSAGE));
		return v;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// The listener is optional; with none set, cancelling only dismisses the dialog.
		if (mOnCancelListener != null) {
			mOnCancelListener.onCancel(dialog);
		}
	}
}
