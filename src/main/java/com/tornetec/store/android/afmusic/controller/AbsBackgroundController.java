/*
 * Base for controllers tied to a plain Context instead of an activity; its pre- and post-execute
 * hooks are empty, so no loading dialog appears.
 */
package com.tornetec.store.android.afmusic.controller;

import android.content.Context;

import com.zalravio.wilda.network.RequestException;

public abstract class AbsBackgroundController<Params, ReturnType> extends AbsController<Context, Params, ReturnType> {

	private static final String TAG = "MITSAbsBackgroundController";

	public AbsBackgroundController(Context c) {
		super(c);
	}
	
	@Override
	public void onPreExecute() throws RequestException {}

	@Override
	public void onPostExecute() {}
}
