/*
 * Stand-in for the Facebook SDK 3 com.facebook.FacebookRequestError, which can't be had here: the
 * error the stand-in service answers a Request with (code, type and message as Graph gives them).
 */
package com.facebook;

public class FacebookRequestError {
	private final int mErrorCode;
	private final String mErrorType;
	private final String mErrorMessage;

	FacebookRequestError(int errorCode, String errorType, String errorMessage) {
		mErrorCode = errorCode;
		mErrorType = errorType;
		mErrorMessage = errorMessage;
	}

	@Override
	public String toString() {
		// The SDK's own toString lays this out differently and adds the HTTP status.
		return "(#" + mErrorCode + ") " + mErrorType + ": " + mErrorMessage;
	}
}
