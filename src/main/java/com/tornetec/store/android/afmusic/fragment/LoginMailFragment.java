/*
 * Signs a user in with the email and password typed into a two-field form. login() reads both
 * fields on the calling thread and hands them to a LoginController run through AsyncManager. Its
 * background step calls API.login and passes the reply to the inherited handleData, and on
 * completion the hosting activity is finished with RESULT_OK. forgottenPassword() passes the typed
 * email to Intentor. Both public methods read fields that are assigned in onCreateView, so they
 * work only after the view has been created.
 */
package com.tornetec.store.android.afmusic.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.controller.AbsForegroundController;
import com.tornetec.store.android.afmusic.system.API;
import com.tornetec.store.android.afmusic.system.Intentor;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

import org.json.JSONObject;

public class LoginMailFragment extends Fragment {
	@SuppressWarnings("unused")
	private static final String TAG = "MITSLoginMailFragment";

	private EditText edtEmail, edtPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Use a layout with views
		View v = inflater.inflate(R.layout.login_fragment, null);
		edtEmail = (EditText) v.findViewById(R.id.edtEmail);
		edtPassword = (EditText) v.findViewById(R.id.edtPassword);

		return v;
	}

	public void forgottenPassword() {
		Intentor.startForgottenPassword(getActivity(), edtEmail.getText().toString());
	}

	public void login() {

		// The array order is fixed: doInBackground reads args[0] as the email and args[1] as the
		// password.
		new AsyncManager<>(new LoginController(getActivity())).execute(new String[] { 
				edtEmail.getText().toString(), edtPassword.getText().toString() });

	}

	private static class LoginController extends AbsForegroundController<String, Void> {

		public LoginController(FragmentActivity c) {
			super(c);
		}

		@Override
		public Void doInBackground(String... args) throws RequestException {

			// Login
			JSONObject js = API.login(args[0], args[1]);
			handleData(js);

			return null;
		}

		@Override
		public void onBackgroundJobComplete(Void result) {
			// Login OK
			mContext.setResult(Activity.RESULT_OK);
			mContext.finish();
		}

	}
}
