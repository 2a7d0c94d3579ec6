/*
 * Stand-in for the Facebook SDK 3 com.facebook.RequestAsyncTask, which can't be had here: runs the
 * stand-in Requests off the UI thread and hands each Response to its callback on the UI thread.
 */
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {
	private final Request[] mRequests;

	public RequestAsyncTask(Request... requests) {
		mRequests = requests;
	}

	@Override
	protected List<Response> doInBackground(Void... params) {
		final List<Response> responses = new ArrayList<Response>();
		// Each request runs on its own here, where the SDK sends them together as one batch.
		for (Request request : mRequests) {
			responses.add(request.executeAndWait());
		}
		return responses;
	}

	@Override
	protected void onPostExecute(List<Response> responses) {
		for (int i = 0; i < mRequests.length; i++) {
			if (mRequests[i].getCallback() != null) {
				mRequests[i].getCallback().onCompleted(responses.get(i));
			}
		}
	}
}
