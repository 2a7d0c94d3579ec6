/*
 * Shared base for the app's async controllers: a failed request is logged and shown as a long
 * toast with its reason, and handleData turns a server JSON reply into the app-wide state kept in
 * MusicInTheSky (user, zone, song list, special operation and Facebook share texts).
 */
package com.tornetec.store.android.afmusic.controller;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.model.AbsSpecOps;
import com.tornetec.store.android.afmusic.model.AirplaneSpecOp;
import com.tornetec.store.android.afmusic.model.BlindTestSpecOp;
import com.tornetec.store.android.afmusic.model.FacebookShareModel;
import com.tornetec.store.android.afmusic.model.HiddenSongSpecOp;
import com.tornetec.store.android.afmusic.model.UserModel;
import com.tornetec.store.android.afmusic.model.ZoneModel;
import com.tornetec.store.android.afmusic.system.API;
import com.zalravio.wilda.controller.AbsAsyncController;
import com.zalravio.wilda.network.RequestException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsController<Attachable extends Context, Params, ReturnType> extends
		AbsAsyncController<Attachable, Params, ReturnType> {

	private static final String TAG = "MITSAbsController";

	public AbsController(Attachable attachable) {
		super(attachable);
	}

	@Override
	public void onFailure(RequestException e) {
		Log.w(TAG, e);
		// Every failure is both logged as a warning and shown to the user unless a subclass
		// overrides this.
		Toast.makeText(mContext, e.getReason(), Toast.LENGTH_LONG).show();
	}

	/**
	 * Fills up the models according to data in json object
	 * 
	 * @param data
	 *            Containing at least a "user" parameter which is the result
	 *            from API call
	 * @throws RequestException
	 *             If the data can't be parsed
	 */
	protected void handleData(JSONObject data) throws RequestException {
		try {
			// zone and user are required keys; if either is missing, parsing stops before
			// MusicInTheSky is updated here.
			ZoneModel zone = new ZoneModel(data.getJSONObject("zone"));
			JSONObject jsUser = data.getJSONObject("user");
			
			// The profile is replaced only when infos is present, otherwise the current user is
			// kept and only its song list is refreshed below.
			if (jsUser.has("infos")) {
				JSONObject jsInfos = jsUser.getJSONObject("infos");
				UserModel user = new UserModel(jsInfos);
				user.writeToPersistentStorage(jsInfos);
				MusicInTheSky.setUser(user);
			}
			
			// Without hasoperation the previous flag stays, so an operation may still be loaded
			// below.
			if (data.has("hasoperation")) {
				MusicInTheSky.setHasSpecOp(data.getBoolean("hasoperation"));
			}
			MusicInTheSky.getCurrentUser().setSongs(jsUser.getJSONArray("songlist"));
			MusicInTheSky.setZone(zone);

			// The operation comes from a separate API call, not from data; an unknown
			// operationtypeID leaves the previous special operation in place.
			if (MusicInTheSky.hasSpecOp()) {
				JSONObject jsOperation = API.getSpecOp().getJSONObject("operation");
				switch (jsOperation.getInt("operationtypeID")) {
				case AbsSpecOps.TYPE_HIDDEN_SONG:
					MusicInTheSky.setSpecOp(new HiddenSongSpecOp(jsOperation));
					break;
				case AbsSpecOps.TYPE_AIR_PLANE:
					MusicInTheSky.setSpecOp(new AirplaneSpecOp(jsOperation));
					break;
				case AbsSpecOps.TYPE_BLIND_TEST:
					MusicInTheSky.setSpecOp(new BlindTestSpecOp(jsOperation));
					break;
				}
			}
			
			// When fb is present, both unlock and player are required.
			if (data.has("fb")) {
				JSONObject jsFacebook = data.getJSONObject("fb");
				JSONObject jsFbUnlock = jsFacebook.getJSONObject("unlock");
				MusicInTheSky.setFbUnlock(new FacebookShareModel(jsFbUnlock));
				JSONObject jsFbPlayer = jsFacebook.getJSONObject("player");
				MusicInTheSky.setFbPlayer(new FacebookShareModel(jsFbPlayer));
			}
			
		} catch (JSONException e) {
			// Any JSON error, including a missing required key, surfaces as a RequestException
			// with code 600.
			throw new RequestException(600, e);
		}
	}
}
