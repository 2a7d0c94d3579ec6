/*
 * Sky object that draws a plane image and, while it is being targeted, moves its azimuth at four
 * degrees per second on each draw. It keeps its own listener and scheduled-task fields and
 * overrides setTargeted so targeting uses them. While the 5000 ms timer is pending, draw also
 * sends the listener a tick every frame.
 */
package com.tornetec.store.android.afmusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.tornetec.store.android.afmusic.R;
import com.zalravio.wilda.utils.Utils;

import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AirplaneSkyObject extends AbsSkyViewObject {
	private static final String TAG = "MITSAirplaneSkyObject";
	
	public static final int TARGETING_TIME = 5000;
	
	// The airplane in the sky is in orbit, so it has an angular speed
	private static final int ANGULAR_SPEED = 4;
	private long mLastTimestamp;
	/**
	 * This is static, so each constructor overwrites it with 50 dp in pixels and all airplanes
	 * share the value.
	 */
	private static double RADIUS;
	
	public interface IAirplaneTargetedListener extends ISongTargetedListener {
		void onTargetingTick();
	}
	
	private Drawable mAirplaneDrawable;
	/**
	 * This hides the base field of the same name. This class's methods read this one, which is
	 * typed to include the tick callback.
	 */
	private IAirplaneTargetedListener mListener;
	private ScheduledFuture<?> mTaskScheduled;
	
	private Runnable mTargetedTask = new TimerTask() {
		public void run() {
			Log.d(TAG, "successful target!");
			if (mListener != null)
				mListener.onTargetingSuccess(AirplaneSkyObject.this);
		};
	};
	
	public AirplaneSkyObject(Context context, float az, float inc, IAirplaneTargetedListener listener) {
		super(context, null, listener);
		mAzimuth = az;
		mInclination = inc;
		mListener = listener;
		RADIUS = Utils.dips2Px(50, context);
		
		// Load the airplane...
		mAirplaneDrawable = context.getResources().getDrawable(R.drawable.plane);
		mAirplaneDrawable.setBounds(0, 0, mAirplaneDrawable.getIntrinsicWidth(), mAirplaneDrawable.getIntrinsicHeight());
	}

	@Override
	protected long getTargetingTime() {
		return TARGETING_TIME;
	}

	@Override
	protected double getTargetRadius() {
		return RADIUS;
	}

	@Override
	protected double getXOffset() {
		// Integer division is used here, so an odd width rounds down.
		return mAirplaneDrawable.getIntrinsicWidth() / 2;
	}

	@Override
	protected double getYOffset() {
		return mAirplaneDrawable.getIntrinsicHeight() / 2;
	}
	
	public void move(long timedelta) {
		// Example: 250 ms gives 0.25 × 4 = 1 degree, so an azimuth of 359.5 becomes 360.5 and is
		// wrapped to 0.5.
		mAzimuth += timedelta / 1000.0f * ANGULAR_SPEED;
		if (mAzimuth > 360.0f)
			mAzimuth %= 360.0f;
	}
	
	public void draw(Canvas c) {
		c.save();
		c.translate(getXPosition(), getYPosition());
		
		// The timestamp is refreshed on every frame, so the delta covers only the time since the
		// previous frame. The plane advances only while targeted and does not jump for time spent
		// untargeted.
		if (mTaskScheduled != null && mLastTimestamp != 0) {
			move(System.currentTimeMillis() - mLastTimestamp);
		}
		mLastTimestamp = System.currentTimeMillis();
		
		mAirplaneDrawable.draw(c);
		c.restore();
		
		if (mListener != null && mTaskScheduled != null)
			mListener.onTargetingTick();
	}
	
	/**
	 * Event trigger that notifies that the song is now being targeted
	 */
	protected void setTargeted(boolean value) {
		if (value) {
			if (mTaskScheduled == null) {
				mTaskScheduled = mAimingTimer.schedule(mTargetedTask, getTargetingTime(), TimeUnit.MILLISECONDS);
				if (mListener != null)
					mListener.onTargetingStarted(this);
			}
		} else if (mTaskScheduled != null) {
			mTaskScheduled.cancel(false);
			mTaskScheduled = null;
			
			if (mListener != null)
				mListener.onTargetingFail(this);
		}	
	}

}
