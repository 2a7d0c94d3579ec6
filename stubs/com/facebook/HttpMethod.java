/*
 * Stand-in for the Facebook SDK 3 com.facebook.HttpMethod, which can't be had here: the one method
 * the app sends its Graph requests with.
 */
package com.facebook;

public enum HttpMethod {
	/**
	 * The SDK also defines GET and DELETE; only POST exists here.
	 */
	POST
}
