/*
 * Builds a multipart POST. File parts and UTF-8 text parts go straight into one counting entity,
 * created at construction. A parallel text log of the same parts feeds toString.
 */
package com.zalravio.wilda.network;

import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Multipart post request.
 * 
 * Prepare a post request.
 * 
 * 
 */
public class MultipartPostRequest extends Request {


	private static final String TAG = "WildAPostRequestWithForm";
	StringBuilder postBody = new StringBuilder();
	CountingMultipartEntity mEntity;
	String mMethod = "POST";
	
	private static final Charset mCharset;
	static {
		mCharset = Charset.forName("UTF-8");
		
	}

	public MultipartPostRequest(String url, CountingMultipartEntity.IProgressListener listener) {
		super(url);
		// STRICT multipart mode; the listener, which is null through the one-argument constructor,
		// is handed to the entity.
		mEntity = new CountingMultipartEntity(HttpMultipartMode.STRICT, listener);
	}

	public MultipartPostRequest(String url) {
		this(url, null);
	}

	public void addPostEntity(String key, File file) {
		postBody.append(NEW_LINE);
		postBody.append(String.format("%s: [FILE: %s]", key, file.getAbsoluteFile()));
		// Every file part is labelled image/jpeg. Neither argument is null-checked here: a null
		// file throws NullPointerException at getAbsoluteFile.
		mEntity.addPart(key, new FileBody(file, "image/jpeg"));// @todo: get
																// correct image
																// type
	}

	public void addPostEntity(String key, String param) {

		// A null key or value is skipped, in the log and in the body alike.
		if ((key == null) || (param == null))
			return;
		postBody.append(NEW_LINE);
		postBody.append(String.format("%s: %s", key, param));
		try {
			mEntity.addPart(key, new StringBody(param, mCharset));
		}
		catch (UnsupportedEncodingException e) {
			Log.e(TAG, "THIS IS NOT EXPECTED TO HAPPEN!!", e);
		}
	}

	public MultipartEntity getPostEntity() {
		return mEntity;
	}

	public String getBoundary() {
		return mEntity.getBoundary();
	}

	@Override
	public HttpRequestBase toHttpRequest() {
		HttpPost post = new HttpPost(getUrl());
		// The same entity object is reused on each call, so parts added after a request was built
		// also end up in it.
		post.setEntity(mEntity);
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
		return mMethod;
	}
	
	@Override
	public void setMethod(String method)
	{
		// Changes only what getMethod and toString report; toHttpRequest still builds an HttpPost.
		mMethod = method;
	}
}
