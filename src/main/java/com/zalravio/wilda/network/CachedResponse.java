package com.zalravio.wilda.network;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Cached response
 * 
 * Parses and stores response in a RequestCache. The getBody and getBitmap
 * methods always read the data from the cache.
 * 
 */
public class CachedResponse extends Response {
	private static final String TAG = "WildACachedResponse";
	private RequestCache mCache = null;
	private static final int BUFFER_SIZE = 2048;

	public CachedResponse(RequestCache cache, HttpResponse response) throws RequestException {
		super(response);
		mCache = cache;
	}

	@Override
	protected void download() throws RequestException {

		HttpEntity entity = mResponse.getEntity();
		// A 204 or 304 answer has no entity, and so nothing to store.
		if (entity == null)
			return;
		// The stream is closed on every path, a failed store or decoding included.
		try (InputStream is = entity.getContent()) {
			// The whole stream is stored first; body or bitmap are then read back from the cache,
			// not from the stream.
			mCache.store(is);
			// Any content type containing "image", in any case, is decoded as a bitmap; a missing
			// type is treated as text.
			if ((entity.getContentType() != null)
					&& entity.getContentType().getValue().toLowerCase().contains("image")) {
				mBitmap = mCache.getBitmap();
			}
			else {

				mBody = mCache.getText();
			}

		}
		catch (IOException e) {
			throw new RequestException(600,
					"Error during downloading data from server");
		}

	}

	/**
	 * Reads the cache on every call rather than the field set in download().
	 */
	@Override
	public String getBody() {
		return mCache.getText();
	}

	@Override
	public Bitmap getBitmap() {
		return mCache.getBitmap();
	}
}
