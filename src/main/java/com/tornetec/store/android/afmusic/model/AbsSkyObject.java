package com.tornetec.store.android.afmusic.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

/**
 * This abstract class must be implemented by all the objects involved in the sky animation.
 */
public abstract class AbsSkyObject {
	private final static String TAG = "MITSAbsSkyObject";
	
	/** paint component for the objects drawing. */
private final Paint mPaint = new Paint();

/** picture. */
private Drawable img;

/** x. */
public int x;
/** y. */
public int y;

/**
 * Abstract constructor.
 * @param c : A Context (application's environment)
 */
public AbsSkyObject(final Context c) {
}

/**
 * Constructor.
 * @param c : A Context (application's environment)
 * @param xCoordinate : x axis
 * @param yCoordinate : y axis
 */
public AbsSkyObject(final Context c, final int xCoordinate, final int yCoordinate) {
	// Delegates to the context constructor, which keeps nothing, so the context is not retained.
	this(c);
	this.x = xCoordinate;
	this.y = yCoordinate;
}

/**
 * Constructor of parcelable.
 * @param in : the Parcel the x and y coordinates are read from
 */
private AbsSkyObject(final Parcel in) {
	// Reads x before y; the parcel must have been written in that same order or the coordinates
	// are swapped.
	this.x = in.readInt();
	this.y = in.readInt();
}
/**
 * Event onDraw().
 * @param canvas : the Canvas hosting the draw calls
 */
public abstract void onDraw(final Canvas canvas);
}
