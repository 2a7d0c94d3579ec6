/*
 * Adapts one picture download to the async job contract. onPreExecute announces the start.
 * doInBackground fetches the url through NetworkManager and takes the decoded bitmap. The outcome
 * then goes to the listener as a picture or a failure. A body that decodes to nothing becomes
 * RequestException 600 and so takes the failure path. Running out of memory instead returns the
 * OUTOFMEMORY marker through the success path, so onFinish must check for it by identity.
 */
package com.zalravio.wilda.picture;

import android.graphics.Bitmap;
import android.util.Log;

import com.zalravio.wilda.controller.IAsyncController;
import com.zalravio.wilda.network.NetworkManager;
import com.zalravio.wilda.network.Request;
import com.zalravio.wilda.network.RequestException;

/**
 * Downloads one picture in the background, run by AsyncManager, and tells its listener (the
 * PictureManager) of the start, the picture and a failure.
 */
public class PictureDownloader implements IAsyncController<Void, Bitmap> {
	private static final String TAG = "WildAPictureDownloader";

	/**
	 * Handed back instead of a picture when memory ran out while decoding it. Listeners compare it
	 * by identity, so it is one bitmap of its own and never a downloaded one.
	 */
	public static final Bitmap OUTOFMEMORY = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

	private final IDownloadListener mListener;
	private final String mUrl;

	public PictureDownloader(IDownloadListener listener, String url) {
		mListener = listener;
		mUrl = url;
	}

	/**
	 * The url as given, the key under which PictureManager keeps listeners and the cache.
	 */
	public String getUrl() {
		return mUrl;
	}

	@Override
	public void onPreExecute() throws RequestException {
		mListener.onStart(this);
	}

	@Override
	public Bitmap doInBackground(Void... params) throws RequestException {
		try {
			// The whole response is decoded in memory here, which is where an OutOfMemoryError can
			// arise.
			Bitmap bmp = NetworkManager.execute(new Request(mUrl)).getBitmap();
			// An answer that is no image, or one that can't be decoded, gives no bitmap: that is
			// a failed download, so the view shows its error picture.
			if (bmp == null) {
				throw new RequestException(600, "No picture at " + mUrl);
			}
			return bmp;
		}
		catch (OutOfMemoryError e) {
			Log.w(TAG, "Out of memory while downloading " + mUrl);
			return OUTOFMEMORY;
		}
	}

	@Override
	public void onBackgroundJobComplete(Bitmap result) {
		mListener.onFinish(this, result);
	}

	@Override
	public void onFailure(RequestException e) {
		// Logs only the reason; getMessage would add the code in front.
		Log.w(TAG, "Download of " + mUrl + " failed: " + e.getReason());
		mListener.onFailure(this);
	}

	@Override
	public void onPostExecute() {
	}
}
