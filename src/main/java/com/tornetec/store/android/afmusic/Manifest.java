/*
 * Holds the app's push-messaging permission name as a constant.
 */
package com.tornetec.store.android.afmusic;

public final class Manifest
{
	public final static class permission
	{
		public static final String C2D_MESSAGE = "com.tornetec.store.android.afmusic.permission.C2D_MESSAGE";
	}

}
