/*
 * Builds the login choice screen with its two buttons. The mail button opens the e-mail login
 * screen from the hosting activity under REQUEST_LOGIN. The Facebook button opens a session whose
 * status callback, once the session is OPENED, runs FacebookLoginController in the background with
 * the access token. That controller logs in through API.loginFacebook, passes the answer to
 * handleData, records the Facebook login in PersistentStorage and closes the hosting activity.
 */
package com.tornetec.store.android.afmusic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;
import com.facebook.SessionState;
import com.tornetec.store.android.afmusic.GoogleAnalytics;
import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.activity.LoginSignupMailActivity;
import com.tornetec.store.android.afmusic.controller.AbsForegroundController;
import com.tornetec.store.android.afmusic.system.API;
import com.tornetec.store.android.afmusic.system.Intentor;
import com.tornetec.store.android.afmusic.system.PersistentStorage;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

/**
 * The two ways in: an e-mail account, or a Facebook session that logs in to the server. Either
 * ends the chooser with RESULT_OK.
 */
public class LoginChooserFragment extends Fragment {
	@SuppressWarnings("unused")
	private static final String TAG = "MITSLoginChooserFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login_choose, container, false);

		v.findViewById(R.id.btnMail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each button records its press in analytics before it acts.
				GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.LOGIN_SCREEN, GoogleAnalytics.LOGIN_SCRENN_NATIVE_BUTTON, GoogleAnalytics.BUTTON_PRESSED);
				// Started from the activity, not the fragment, so that LoginChooser gets request 1
				// and forwards its RESULT_OK.
				getActivity().startActivityForResult(new Intent(getActivity(), LoginSignupMailActivity.class), Intentor.REQUEST_LOGIN);
			}
		});

		v.findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.LOGIN_SCREEN, GoogleAnalytics.LOGIN_SCREEN_FB_BUTTON, GoogleAnalytics.BUTTON_PRESSED);
				// The true flag allows the Facebook login UI to appear; every change of the
				// session's state is reported to mStatusCallback.
				Session.openActiveSession(getActivity(), true, mStatusCallback);
			}
		});

		return v;
	}

	/**
	 * Only the opening logs in; later states of the same session (new permissions) do not.
	 */
	private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state == SessionState.OPENED) {
				// The token is the only argument, read back as args[0]; the controller is bound to
				// the activity that hosts the fragment at this moment.
				new AsyncManager<>(new FacebookLoginController(getActivity())).execute(session.getAccessToken());
			}
		}
	};

	/**
	 * Static, so it holds the chooser only through the context passed to its constructor.
	 */
	private static class FacebookLoginController extends AbsForegroundController<String, Void> {

		public FacebookLoginController(FragmentActivity c) {
			super(c);
		}

		@Override
		public Void doInBackground(String... args) throws RequestException {
			// Runs off the main thread because API calls block; handleData gets the server's JSON
			// before the result is set.
			handleData(API.loginFacebook(args[0]));
			return null;
		}

		@Override
		public void onBackgroundJobComplete(Void result) {
			// The flag is written before the activity finishes, so anything that reads it after
			// the chooser closes sees the Facebook login.
			PersistentStorage.writeBoolean(mContext, PersistentStorage.PREF_LOGGED_THROUGH_FACEBOOK, true);
			mContext.setResult(Activity.RESULT_OK);
			mContext.finish();
		}
	}
}
