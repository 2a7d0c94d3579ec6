/*
 * Stand-in for the Facebook SDK 3 com.facebook.SessionState, which can't be had here: the states a
 * stand-in Session goes through (opened, opened again with new permissions, closed).
 */
package com.facebook;

public enum SessionState {
	/**
	 * The SDK also has CREATED, CREATED_TOKEN_LOADED, OPENING and CLOSED_LOGIN_FAILED, which a
	 * session in this stub never takes.
	 */
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED
}
