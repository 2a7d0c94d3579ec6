/*
 * Base for controllers that need a context while background work runs: attach stores it, detach
 * clears it, and subclasses read it through mContext.
 */
package com.zalravio.wilda.controller;

import android.util.Log;

public abstract class AbsAsyncController<AttachableClass, Params, ReturnType> implements
		IAsyncController<Params, ReturnType> {
	protected AttachableClass mContext;
	private static final String TAG = "MEETBaseAsyncController";

	public AbsAsyncController(AttachableClass activity) {
		attach(activity);
	}

	public void attach(AttachableClass activity) {
		// A second attach only logs an error, then replaces the held context.
		if (mContext != null) {
			Log.e(TAG,
					"AbsAsyncController is already attached. There is something wrong in this world!");
		}
		mContext = activity;
	}

	public void detach() {
		mContext = null;
	}
}
