/*
 * Splits a job into a UI-thread setup, a worker-thread body that turns Params into a ReturnType,
 * and UI-thread outcome callbacks, with onPostExecute closing every run.
 */
package com.zalravio.wilda.controller;

import com.zalravio.wilda.network.RequestException;

/**
 * A background job driven by AsyncManager: onPreExecute and the callbacks run on the UI thread,
 * doInBackground on a worker thread.
 */
public interface IAsyncController<Params, ReturnType> {
	void onPreExecute() throws RequestException;

	ReturnType doInBackground(Params... params) throws RequestException;

	void onBackgroundJobComplete(ReturnType result);

	void onFailure(RequestException e);

	/**
	 * Called last on every path: success, failure or cancellation.
	 */
	void onPostExecute();
}
