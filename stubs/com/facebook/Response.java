/*
 * Stand-in for the Facebook SDK 3 com.facebook.Response, which can't be had here: the stand-in
 * service's answer to a Request, read by its callback.
 */
package com.facebook;

public class Response {
	/** Null when the service accepted the request. */
	private final FacebookRequestError mError;

	Response(FacebookRequestError error) {
		mError = error;
	}

	/**
	 * Only the error is kept; the SDK's Response also carries the graph object the request
	 * returned.
	 */
	public FacebookRequestError getError() {
		return mError;
	}
}
