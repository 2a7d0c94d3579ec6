/*
 * Builds a POST whose body is the added pairs, URL-encoded as UTF-8 form data. toString appends
 * the same pairs to the base request's log text.
 */
package com.zalravio.wilda.network;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

/**
 * URL-encoded form post request.
 * 
 * Prepare a post request.
 * 
 * 
 */
public class EncodedFormPostRequest extends Request {


	private static final String TAG = "WildAPostRequestWithForm";
	/**
	 * Readable copy of the pairs, used only by toString; nameValuePairs is what gets sent.
	 */
	StringBuilder postBody = new StringBuilder();
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	UrlEncodedFormEntity mEntity;

	private static final Charset mCharset;
	static {
		mCharset = Charset.forName("UTF-8");
	}

	public EncodedFormPostRequest(String url, CountingMultipartEntity.IProgressListener listener) {
		super(url);
	}

	public EncodedFormPostRequest(String url) {
		this(url, null);
	}

	public void addPostEntity(String key, String param) {

		// A null key or value is skipped silently; duplicate keys are kept and all of them are
		// sent.
		if ((key == null) || (param == null))
			return;
		postBody.append(NEW_LINE);
		postBody.append(String.format("%s: %s", key, param));
		nameValuePairs.add(new BasicNameValuePair(key, param));
	}

	@Override
	public HttpRequestBase toHttpRequest() {
		HttpPost post = new HttpPost(getUrl());
		try {
			// A fresh entity is built from the current pairs on each call, so pairs added later
			// appear in the next request built.
			mEntity = new UrlEncodedFormEntity(nameValuePairs, mCharset.name());
			post.setEntity(mEntity);
		}
		catch (UnsupportedEncodingException e) {
			// If the encoding fails, the post goes out with no body.
			Log.w(TAG, e);
		}

		super.fillHeaders(post);
		return post;

	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(NEW_LINE);

		sb.append(postBody);
		return sb.toString();
	}

	@Override
	public String getMethod() {
		// Fixed: setMethod does not change this, and toHttpRequest always builds an HttpPost.
		return "POST";
	}
}
