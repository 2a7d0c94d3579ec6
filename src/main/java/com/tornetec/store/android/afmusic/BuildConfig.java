package com.tornetec.store.android.afmusic;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
