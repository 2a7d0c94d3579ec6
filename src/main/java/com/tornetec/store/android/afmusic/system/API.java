/*
 * Builds one request per server endpoint and returns its parsed answer. Each public method creates
 * a GET Request or a form POST, then helpers add URL parameters: withUser adds the current user
 * id, withLocation adds the last location if there is one, and call always adds the language code
 * before sending through NetworkManager. json and message turn the body into a JSONObject or its
 * message string, and a parse failure becomes code 600. The helpers chosen decide what is sent:
 * login and signup add location but no user, while forgotPassword and the terms add neither.
 */
package com.tornetec.store.android.afmusic.system;

import android.location.Location;

import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.model.AbsSpecOps;
import com.zalravio.wilda.network.EncodedFormPostRequest;
import com.zalravio.wilda.network.NetworkManager;
import com.zalravio.wilda.network.Request;
import com.zalravio.wilda.network.RequestException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the app's server. Every call blocks, so it is made from a controller's doInBackground.
 * A non-2xx answer comes back from NetworkManager as a RequestException carrying the server's
 * reason, which AbsController.onFailure shows; an answer that is not the JSON expected is a
 * RequestException 600. The server's address is the string resource server_url.
 */
public class API {

	private static final String TAG = "MITSAPI";

	/**
	 * The zone around the user's last location, with the user's playlist, as handleData reads it.
	 */
	public static JSONObject zoneSearch() throws RequestException {
		// A GET with userID, lat, lng and lang in the URL; without a location, only userID and
		// lang.
		return json(call(withLocation(withUser(new Request(url("zone/search"))))));
	}

	public static JSONObject login(String email, String password) throws RequestException {
		// Credentials go in the form body, while location and lang go in the URL.
		EncodedFormPostRequest request = new EncodedFormPostRequest(url("user/login"));
		request.addPostEntity("email", email);
		request.addPostEntity("password", password);
		return json(call(withLocation(request)));
	}

	/**
	 * Logs in the Facebook account the token belongs to; the server creates its user the first
	 * time. Answers as login does.
	 */
	public static JSONObject loginFacebook(String accessToken) throws RequestException {
		EncodedFormPostRequest request = new EncodedFormPostRequest(url("user/facebook"));
		request.addPostEntity("accesstoken", accessToken);
		return json(call(withLocation(request)));
	}

	/**
	 * Creates the account and answers as login does. The birth date is year-month-day, optin "1"
	 * or "0".
	 */
	public static JSONObject signup(String email, String password, String lastname, String firstname,
			String birthdate, String optin) throws RequestException {
		EncodedFormPostRequest request = new EncodedFormPostRequest(url("user/signup"));
		request.addPostEntity("email", email);
		request.addPostEntity("password", password);
		request.addPostEntity("lastname", lastname);
		request.addPostEntity("firstname", firstname);
		request.addPostEntity("birthdate", birthdate);
		request.addPostEntity("optin", optin);
		return json(call(withLocation(request)));
	}

	/**
	 * Adds the song to the user's playlist; answers with the zone and the playlist as zoneSearch
	 * does.
	 */
	public static JSONObject unlockSong(String songId) throws RequestException {
		EncodedFormPostRequest request = new EncodedFormPostRequest(url("song/unlock"));
		request.addPostEntity("songID", songId);
		// Sent with the user and the location, the same parameters that zoneSearch uses.
		return json(call(withLocation(withUser(request))));
	}

	/**
	 * Saves the profile; a null password keeps the old one. Answers with "user", the profile.
	 */
	public static JSONObject updateUser(String email, String password, String lastname, String firstname,
			String birthdate, String optin, String hasvalidpassport) throws RequestException {
		EncodedFormPostRequest request = new EncodedFormPostRequest(url("user/update"));
		request.addPostEntity("email", email);
		request.addPostEntity("password", password);
		request.addPostEntity("lastname", lastname);
		request.addPostEntity("firstname", firstname);
		request.addPostEntity("birthdate", birthdate);
		request.addPostEntity("optin", optin);
		request.addPostEntity("hasvalidpassport", hasvalidpassport);
		// Sent with the user id only, without location.
		return json(call(withUser(request)));
	}

	/**
	 * Asks the server for a new password; answers with the message to show the user.
	 */
	public static String forgotPassword(String email) throws RequestException {
		EncodedFormPostRequest request = new EncodedFormPostRequest(url("user/password"));
		request.addPostEntity("email", email);
		// Neither user nor location is added; the e-mail alone names the account.
		return message(call(request));
	}

	/**
	 * The terms and conditions in the app's language, under "terms".
	 */
	public static JSONObject getTermsAndConditions() throws RequestException {
		// Only the lang parameter is added, by call.
		return json(call(new Request(url("terms"))));
	}

	/**
	 * The special operation of the user's zone, under "operation".
	 */
	public static JSONObject getSpecOp() throws RequestException {
		return json(call(withLocation(withUser(new Request(url("operation"))))));
	}

	/**
	 * Marks the song of the playlist as a favourite ("1") or not ("0").
	 */
	public static void updateSingleFavourite(String songId, String favourite) throws RequestException {
		EncodedFormPostRequest request = new EncodedFormPostRequest(url("song/favourite"));
		request.addPostEntity("songID", songId);
		request.addPostEntity("fav", favourite);
		// The answer body is returned by call but never parsed; only a failing status throws.
		call(withUser(request));
	}

	/**
	 * Sends the result of a special operation, with the songs answered right (may be null);
	 * answers with the message to show the user.
	 */
	public static String participate(AbsSpecOps specOp, boolean success, boolean hasValidPassport,
			ArrayList<String> songIds) throws RequestException {
		EncodedFormPostRequest request = new EncodedFormPostRequest(url("operation/participate"));
		request.addPostEntity("operationID", specOp.gID);
		// Booleans are sent as "1" or "0"; a success with a valid passport sends success=1 and
		// hasvalidpassport=1.
		request.addPostEntity("success", success ? "1" : "0");
		request.addPostEntity("hasvalidpassport", hasValidPassport ? "1" : "0");
		if (songIds != null) {
			for (String songId : songIds) {
				// One songID[] entry per id: ids [x, y] send songID[]=x and then songID[]=y, and a
				// null or empty list sends none.
				request.addPostEntity("songID[]", songId);
			}
		}
		return message(call(withUser(request)));
	}

	/**
	 * Registers the device's push id for the user.
	 */
	public static void gcmAddDevice(String registrationId) throws RequestException {
		EncodedFormPostRequest request = new EncodedFormPostRequest(url("device"));
		request.addPostEntity("registrationID", registrationId);
		call(withUser(request));
	}

	private static String url(String path) {
		// The path is appended directly, so server_url must end with the separator; "zone/search"
		// becomes server_url immediately followed by zone/search.
		return MusicInTheSky.getInstance().getString(R.string.server_url) + path;
	}

	private static Request withUser(Request request) {
		// Added as a URL parameter, even on POST requests.
		request.addUrlParam("userID", MusicInTheSky.getCurrentUserId());
		return request;
	}

	/**
	 * Without a known location nothing is added, and the server answers its default zone.
	 */
	private static Request withLocation(Request request) {
		Location location = MusicInTheSky.getLocation();
		if (location != null) {
			request.addUrlParam("lat", String.valueOf(location.getLatitude()));
			request.addUrlParam("lng", String.valueOf(location.getLongitude()));
		}
		return request;
	}

	/**
	 * Sends the request with the app's language and returns the answer's body.
	 */
	private static String call(Request request) throws RequestException {
		// Added last on every request, after the other helpers, from the lang_code resource.
		request.addUrlParam("lang", MusicInTheSky.getInstance().getString(R.string.lang_code));
		return NetworkManager.execute(request).getBody();
	}

	private static JSONObject json(String body) throws RequestException {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			// 600 lies outside the HTTP status range, so a body that cannot be parsed is not
			// confused with a status the server sent.
			throw new RequestException(600, e);
		}
	}

	private static String message(String body) throws RequestException {
		try {
			// A missing message key also ends as 600, through the catch below.
			return json(body).getString("message");
		} catch (JSONException e) {
			throw new RequestException(600, e);
		}
	}
}
