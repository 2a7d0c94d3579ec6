/*
 * Carries a numeric code and a reason fit for the user; getMessage joins them, so code 404 with
 * reason Not Found reads "404: Not Found".
 */
package com.zalravio.wilda.network;

import org.apache.http.StatusLine;

/**
 * A request that failed: codes below 600 are the HTTP status of the answer, 600 and above are the
 * library's own (600 bad data, 601 geocoder I/O, 602 network I/O).
 */
public class RequestException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int mCode;
	private final String mReason;

	public RequestException(int code, Throwable cause) {
		super(cause);
		mCode = code;
		// A throwable may have no message, so its toString, which at least names its class,
		// becomes the reason.
		mReason = cause.getMessage() != null ? cause.getMessage() : cause.toString();
	}

	public RequestException(int code, String reason) {
		super(reason);
		mCode = code;
		mReason = reason;
	}

	/**
	 * A non-2xx answer: the server's own message, from the body when it has one, else the status
	 * line's reason phrase.
	 */
	public RequestException(StatusLine status, String body) {
		// A body of only spaces counts as empty: status 500 with body "  " gives the reason
		// phrase, not a blank reason.
		this(status.getStatusCode(), (body != null && body.trim().length() > 0) ? body.trim()
				: status.getReasonPhrase());
	}

	public int getCode() {
		return mCode;
	}

	/**
	 * Text fit to be shown to the user.
	 */
	public String getReason() {
		return mReason;
	}

	@Override
	public String getMessage() {
		return mCode + ": " + mReason;
	}
}
