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
     * Azimuth is in 0..360 and inclination in degrees, as ARLayout's window is; inclination is
     * negative when the target is lower. Identical positions give
     * a zero distance, which makes the ratio infinite or NaN.
     */
    public ARSphericalView(Context c, Location deviceLocation, Location targetLocation) {
        this(c, null);
        //Calculate Azimuth & Inclination
        if (null != deviceLocation) {
            mAzimuth = deviceLocation.bearingTo(targetLocation);
            // bearingTo returns -180..180; folded into 0..360 as ARLayout does.
            if (mAzimuth < 0) {
                mAzimuth += 360;
            }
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

                mInclination = (float) Math.toDegrees(Math.atan(height / mDistance));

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
