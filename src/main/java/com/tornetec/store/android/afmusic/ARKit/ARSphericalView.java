package com.tornetec.store.android.afmusic.ARKit;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base class for a marker that ARLayout positions. ARLayout writes azimuth, inclination and
 * position from its sensor callback while drawing reads them, which is why these fields are
 * volatile.
 */
public abstract class ARSphericalView extends RelativeLayout {
    public static Location deviceLocation = null;

    public volatile Location location;
    public volatile float mAzimuth;
    /**
     * Stays at -1 unless both locations carry an altitude.
     */
    public volatile float mInclination = -1;
    public volatile float mDistance;

    public volatile boolean visible = false;

    public static float currentAltitude = 0;


    private volatile int mX;
    private volatile int mY;

    public ARSphericalView(Context ctx, AttributeSet as) {
        super(ctx, as);
    }

    /**
     * With a null deviceLocation, azimuth and distance stay 0 and inclination stays -1.
     * Inclination is in radians and is negative when the target is lower. Identical positions give
     * a zero distance, which makes the ratio infinite or NaN.
     */
    public ARSphericalView(Context c, Location deviceLocation, Location targetLocation) {
        this(c, null);
        //Calculate Azimuth & Inclination
        if (null != deviceLocation) {
            mAzimuth = deviceLocation.bearingTo(targetLocation);
            mDistance = deviceLocation.distanceTo(targetLocation);

            if (deviceLocation.hasAltitude() && targetLocation.hasAltitude()) {
                double height;

                boolean invert = false;
                if (targetLocation.getAltitude() > deviceLocation.getAltitude()) {
                    height = targetLocation.getAltitude()
                            - deviceLocation.getAltitude();
                } else {
                    height = deviceLocation.getAltitude()
                            - targetLocation.getAltitude();
                    invert = true;
                }

                mInclination = (float) Math.atan(height / mDistance);

                if (invert) {
                    mInclination *= -1;
                }
            }
        }
    }

    public void setPosition(int x, int y) {
        mX = x;
        mY = y;
    }

    public int getXPosition() {
        return mX;
    }

    public int getYPosition() {
        return mY;
    }
}
