/*
 * Stand-in for the Facebook SDK 3 com.facebook.Request, which can't be had here: a Graph request
 * the stand-in service answers as Facebook would for the request's session. A post needs an open
 * session holding publish_actions; the service then records it on the account's feed.
 */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Request {
	private static final String TAG = "FacebookRequest";
	private static final String PUBLISH_PERMISSION = "publish_actions";

	/** The posts the service has taken. */
	private static final List<Bundle> sPosts = new ArrayList<Bundle>();

	private final Session mSession;
	private final String mGraphPath;
	private final Bundle mParameters;
	private final Callback mCallback;

	public interface Callback {
		void onCompleted(Response response);
	}

	/** The app only posts, so every request is a publish (HttpMethod holds POST alone). */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		// The HttpMethod argument is ignored here, where the SDK sends the request with the method
		// it is given.
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters;
		mCallback = callback;
	}

	Callback getCallback() {
		return mCallback;
	}

	/** Blocking, as a network call: RequestAsyncTask runs it off the UI thread. */
	Response executeAndWait() {
		FacebookRequestError error = null;
		if (mSession == null || !mSession.isOpened()) {
			error = new FacebookRequestError(2500, "OAuthException",
					"An active access token must be used");
		} else if (!mSession.getPermissions().contains(PUBLISH_PERMISSION)) {
			error = new FacebookRequestError(200, "OAuthException",
					"The user hasn't authorized the application to perform this action");
		}
		if (error != null) {
			Log.w(TAG, "POST " + mGraphPath + " refused: " + error);
			return new Response(error);
		}

		// Nothing goes over the network: unlike the SDK, the post is only added to this in-memory
		// list, so it is gone when the process ends.
		synchronized (sPosts) {
			sPosts.add(new Bundle(mParameters));
			Log.i(TAG, "POST " + mGraphPath + " by " + mSession.getAccessToken() + " recorded as post "
					+ sPosts.size() + ": " + mParameters);
		}
		return new Response(null);
	}
}
