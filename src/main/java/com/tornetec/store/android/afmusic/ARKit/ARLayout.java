/*
 * Draws augmented-reality markers over the camera view, placing each registered ARSphericalView on
 * screen from the device's heading and tilt. The constructor registers this view for both
 * orientation and accelerometer events. Each event updates a low-pass-filtered heading or tilt,
 * then updateLayouts maps every view's azimuth and inclination into a 29° × 19° window scaled to
 * screenWidth × screenHeight, and postInvalidate schedules onDraw to draw the views in list order.
 * The list is filled by the caller through addARView, and close() must be called to stop the
 * sensor callbacks.
 */
package com.tornetec.store.android.afmusic.ARKit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Enumeration;
import java.util.Vector;

public class ARLayout extends View implements SensorEventListener {
    private static final String TAG = "MITSARLayout";
    public SensorManager sensorMan;
    public double mInclination;

    // Horizontal and vertical angles covered by the on screen view.
    private final float xAngleWidth = 29; // angle in degree
    private final float yAngleWidth = 19; // angle in degree

    /**
     * Pixel size of the area the angle window is scaled onto; public so the owner can set it once
     * the real size is known.
     */
    public float screenWidth = 480, screenHeight = 320; // default until updated
    /**
     * Read and written from the sensor callback and from onDraw, so it is held in a synchronized
     * Vector.
     */
    volatile Vector<ARSphericalView> arViews = new Vector<ARSphericalView>();
    /**
     * Set by the caller; while null, each view keeps the azimuth and inclination it already has.
     */
    public Location curLocation = null;
    /**
     * Smoothed compass heading in degrees, fed by the orientation sensor.
     */
    public float mDirection = 0;

    public ARLayout(Context c, AttributeSet as) {
        super(c, as);

        mDebugPaint = new Paint();
        mDebugPaint.setColor(Color.WHITE);
        mDebugPaint.setTextSize(18);

        sensorMan = (SensorManager) c
                .getSystemService(Context.SENSOR_SERVICE);

        // Both sensors report to this same listener; onSensorChanged tells them apart by sensor
        // type, and close() removes both registrations at once.
        sensorMan.registerListener(this,
                sensorMan.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_FASTEST);

        sensorMan.registerListener(this,
                sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_FASTEST);
    }

    public double rollingX = 0, rollingZ = 0;
    /**
     * Weight of each new reading in the smoothing below; at 0.04 a new sample moves the value 4%
     * of the way toward it.
     */
    public float kFilteringFactor = 0.04f;
    public float one = 0, two = 0, three = 0;
    /**
     * Starts at HIGH, so the first lower accuracy the sensor reports fires onAccuracyDown.
     */
    private int mAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
    private float mSensorAzimuth;
    private float mJumpOffset;

    private Paint mDebugPaint;

    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    public void onSensorChanged(SensorEvent evt) {
        float[] vals = evt.values;

        if (evt.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            setAccuracy(evt.accuracy);

            mSensorAzimuth = vals[0];

            // Smooths small changes but jumps on large ones, so the average is never taken across
            // the 0/360 wrap. Example: heading 10 and reading 20 give 20*0.04 + 10*0.96 = 10.4;
            // heading 5 and reading 350 differ by 345, so the heading becomes 350 at once.
            if (Math.abs(mDirection - vals[0]) < 100) {
                mDirection = (float) (vals[0] * kFilteringFactor + mDirection
                        * (1.0 - kFilteringFactor));
            } else {
                mDirection = vals[0];
            }
        }
        if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // building filtering for both values to smooth phone's tilting
            rollingZ = (vals[2] * kFilteringFactor) + (rollingZ * (1.0 - kFilteringFactor));
            rollingX = (vals[0] * kFilteringFactor) + (rollingX * (1.0 - kFilteringFactor));

            // With a zero z reading the ratio cannot be formed, so a fixed angle is chosen from
            // the sign of x instead.
            if (rollingZ != 0) {
                mInclination = Math.atan(rollingX / rollingZ);
            } else {
                if (rollingX < 0) {
                    mInclination = Math.PI / 2.0;
                } else if (rollingX >= 0) {
                    mInclination = Math.PI * 1.5;
                }
            }
            // in degrees
            mInclination *= (180.0 / Math.PI);

            // transforming to map inclination to display coordinates
            // band -90° < inclination > +90°
            if (mInclination < 0) {
                // Maps the tilt so that the value ends up roughly between -90 and +90. Example: x
                // = -1, z = 1 gives atan(-1) = -45°, which becomes 45; x = 1, z = 1 gives 45°,
                // which becomes -45.
                mInclination = mInclination + 90;
            } else {
                mInclination = mInclination - 90;
            }
        }

        float localDirection;

        // Puts a negative heading back into 0..360, the range the view azimuths use.
        if (mDirection < 0) {
            localDirection = 360 + mDirection;
        } else {
            localDirection = mDirection;
        }

        // Bearings are recomputed from curLocation once the caller has set it. Until then, null is
        // passed, so each view keeps its stored azimuth and inclination.
        if (curLocation != null) {
            updateLayouts(localDirection, (float) mInclination, curLocation);
        } else {
            updateLayouts(localDirection, (float) mInclination, null);
        }

        // Redraw view
        postInvalidate();

    }

    private void setAccuracy(int newAccuracy) {
        // Reports only crossings of the HIGH level: HIGH to lower calls onAccuracyDown, and lower
        // to HIGH calls onAccuracyUp. Changes between lower levels only update the stored value.
        // With no listener set, only the stored value changes.
        if (mAccuracy != newAccuracy) {
            if (mAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH
                    && newAccuracy < SensorManager.SENSOR_STATUS_ACCURACY_HIGH
                    && accuracyChangedListener != null) {
                accuracyChangedListener.onAccuracyDown();
            }

            if (mAccuracy < SensorManager.SENSOR_STATUS_ACCURACY_HIGH
                    && newAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH
                    && accuracyChangedListener != null) {
                accuracyChangedListener.onAccuracyUp();
            }

            mAccuracy = newAccuracy;
        }
    }

    private void sortArViews() {

    }

    public void addARView(ARSphericalView arv) {

        arViews.add(arv);
    }

    public void removeARView(ARSphericalView item) {
        arViews.remove(item);
    }

    private boolean isVisibleY(float a, float b, float az) {
        return true;
    }

    public void clearARViews() {
        arViews.removeAllElements();
    }

    private boolean isVisibleX(float a, float b, float az) {
        return true;
    }

    /**
     * Returns the view's pixel x, measured from the left edge of the window. offsetAzimuth is the
     * window's left edge and maxAzimuth its right edge.
     */
    private float calcXvalue(float offsetAzimuth, float maxAzimuth, float az) {

        float verschil = 0;

        // The window wraps past north when its left edge is greater than its right edge. Example:
        // heading 5 gives edges 350.5 and 19.5; az 10 gives 360 - 350.5 + 10 = 19.5°, then
        // 19.5/29*480 ≈ 323 px.
        if (offsetAzimuth > maxAzimuth) {
            if (az >= offsetAzimuth) {
                verschil = az - offsetAzimuth;
            }
            if (az <= maxAzimuth) {
                verschil = 360 - offsetAzimuth + az;
            } else {
                verschil = az - offsetAzimuth;
            }
        } else {
            verschil = az - offsetAzimuth;
        }

        // maping console->screen
        verschil = verschil / xAngleWidth;
        // Without wrapping: heading 100 gives a left edge of 85.5, so az 100 → 14.5/29 = 0.5 → 240
        // px, the center of a 480 px width.
        return verschil * screenWidth;
    }

    /**
     * Returns the view's pixel y, with larger inclinations nearer the top.
     */
    private float calcYvalue(float minIncli, float maxIncli, float inc) {

        float verschil = 0;
        // maxIncli - yAngleWidth is the window's bottom edge, so this is inc minus that edge.
        // Example: tilt 0 gives edges -9.5 and 9.5; inc 0 → 9.5/19 = 0.5 → 320 - 160 = 160 px, the
        // middle. inc at the top edge gives 0.
        verschil = (maxIncli - yAngleWidth - inc) * -1;
        verschil = verschil / yAngleWidth;
        return screenHeight - (verschil * screenHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);


        // Views are drawn in the order they were added, so later views paint over earlier ones.
        Enumeration e = arViews.elements();

        ARSphericalView arv;
        while (e.hasMoreElements()) {
            arv = (ARSphericalView) e.nextElement();
            arv.draw(canvas);
        }

    }

    public void updateLayouts(float azimuth, float inclination, Location loc) {

        // A heading of -1 skips the whole update and leaves every view where it was.
        if (azimuth != -1) {
            float minAzim = azimuth - (xAngleWidth / 2);
            float maxAzim = azimuth + (xAngleWidth / 2);

            // Brings the window edges back into 0..360. When the window crosses north, minAzim
            // ends up greater than maxAzim, and calcXvalue handles that case.
            if (minAzim < 0) {
                minAzim += 360;
            }
            if (maxAzim > 360) {
                maxAzim -= 360;
            }

            float maxIncli = inclination + yAngleWidth / 2;
            float minIncli = inclination - yAngleWidth / 2;

            float dY = 0;
            float dX = 0;

            Enumeration e = arViews.elements();

            if (arViews.size() == 0)
                return;
            ARSphericalView arv;
            while (e.hasMoreElements()) {
                // Each view is handled in its own try block, so an exception in one view is logged
                // and the loop goes on with the rest.
                try {
                    arv = (ARSphericalView) e.nextElement();

                    if (null != loc) {
                        if (arv.location != null) {
                            // bearingTo returns -180..180; the value is folded into 0..360 to
                            // match the window.
                            arv.mAzimuth = loc.bearingTo(arv.location);

                            if (arv.mAzimuth < 0) {
                                arv.mAzimuth = arv.mAzimuth + 360;
                            }

                            // The inclination is recomputed only when both points have an
                            // altitude; otherwise the view keeps its previous inclination.
                            if (loc.hasAltitude() && arv.location.hasAltitude()) {
                                double height = loc.getAltitude();

                                // Positive when the target is higher than loc. In degrees, as
                                // the tilt window is.
                                arv.mInclination = (float) Math.toDegrees(Math.atan(((arv.location
                                        .getAltitude() - height) / loc
                                        .distanceTo(arv.location))));

                            }

                        }

                    }

                    arv.visible = true;
                    if (arv.visible) {
                        dX = calcXvalue(minAzim, maxAzim, arv.mAzimuth);
                        dY = calcYvalue(minIncli, maxIncli, arv.mInclination);
                        // The pixel position is truncated to whole pixels; the view's draw uses
                        // the stored position.
                        arv.setPosition((int) dX, (int) dY);
                    }
                } catch (Exception ex) {
                    // catching all kinds of errors that occur
                    Log.e(TAG, "holy crap", ex);
                }

            }

        }
    }

    public void close() {
        // Removes both the orientation and the accelerometer registrations made in the
        // constructor.
        sensorMan.unregisterListener(this);
    }

    private AccuracyChangedListener accuracyChangedListener;

    /**
     * Replaces any earlier listener; null turns off the accuracy callbacks.
     */
    public void setAccuracyChangedListener(AccuracyChangedListener l) {
        accuracyChangedListener = l;
    }

    public interface AccuracyChangedListener {
        void onAccuracyUp();

        void onAccuracyDown();
    }
}
