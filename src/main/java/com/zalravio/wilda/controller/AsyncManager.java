package com.zalravio.wilda.controller;

import android.os.AsyncTask;
import android.util.Log;

import com.zalravio.wilda.network.RequestException;

/**
 * An AsyncTask for singular background tasks.
 * 
 * Meant to be used to move blocking work off the UI thread.
 * 
 * You shouldn't need to extend this.
 * 
 * @param <Params> type of the worker's input
 * @param <ReturnType> type of the worker's result
 */
public class AsyncManager<Params, ReturnType> extends AsyncTask<Params, Integer, RequestException> {

	/**
	 * Must be set before execute(), because every callback below calls into the worker.
	 */
	IAsyncController<Params, ReturnType> mWorker;
	ReturnType mResult = null;
	private static final String TAG = "WildAWorkerAsyncTask";

	public AsyncManager() {
	}

	public AsyncManager(IAsyncController<Params, ReturnType> worker) {
		setWorker(worker);
	}

	public void setWorker(IAsyncController<Params, ReturnType> worker) {
		mWorker = worker;
	}

	public IAsyncController<Params, ReturnType> getWorker() {
		return mWorker;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A RequestException from the worker's setup goes to onFailure. The task is then cancelled,
		// so doInBackground never runs, and onCancelled gives the worker its onPostExecute.
		try {
			mWorker.onPreExecute();
		} catch (RequestException result) {
			mWorker.onFailure(result);
			cancel(false);
		}
	}


	@Override
	protected RequestException doInBackground(Params... params) {
		// Names the background thread after the worker class, so logs and thread dumps show which
		// job is running.
		Thread.currentThread().setName(mWorker.getClass().getSimpleName());
		try {
			mResult = mWorker.doInBackground(params);
			// A null return means success; the result itself travels in mResult and is read in
			// onPostExecute.
			return null;
		} catch (RequestException e) {
			return e;
		}
		catch(RuntimeException e)
		{
			//force log of runtime exceptions
			Log.e(TAG, "Error in doInBackground", e);
			// Rethrown after logging so AsyncTask still handles the crash as usual.
			throw e;
		}
	}

	@Override
	protected void onPostExecute(RequestException result) {
		try
		{
			if (result == null) {
				mWorker.onBackgroundJobComplete(mResult);
			} else {
				mWorker.onFailure(result);
			}
		}
		catch(RuntimeException e)
		{
			Log.e(TAG, "Error in onPostExecute!", e);
			throw e;
		}
		finally{
			// Runs on every path, including when the callback above throws.
			mWorker.onPostExecute();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled task still gives the worker its closing onPostExecute call.
		mWorker.onPostExecute();
	}
}
