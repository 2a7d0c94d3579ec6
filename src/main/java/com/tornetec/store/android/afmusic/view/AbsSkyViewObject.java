/*
 * Base for sky objects placed by the spherical AR view that fire a timed targeting event when they
 * come near the screen centre. Each setPosition call measures the distance from the object's
 * centre (position plus the subclass offsets) to the screen centre. Inside the subclass radius, it
 * schedules a task on a shared executor to run after getTargetingTime milliseconds, and leaving
 * the radius cancels that task. The listener hears started first, then either success or fail.
 */
package com.tornetec.store.android.afmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.tornetec.store.android.afmusic.ARKit.ARSphericalView;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AbsSkyViewObject extends ARSphericalView {
	private static final String TAG = "MITSAbsSkyViewObject";
	
	public interface ISongTargetedListener {
		void onTargetingSuccess(AbsSkyViewObject target);
		void onTargetingStarted(AbsSkyViewObject target);
		void onTargetingFail(AbsSkyViewObject target);
	}
	
	/**
	 * These are static, so every instance shares the centre computed by the most recent
	 * constructor.
	 */
	private static int mScreenCenterX;
	private static int mScreenCenterY;
	
	protected static ScheduledThreadPoolExecutor mAimingTimer = new ScheduledThreadPoolExecutor(5);
	protected ISongTargetedListener mListener;
	private ScheduledFuture<?> mTaskScheduled;
	
	private Runnable mTargetedTask = new Runnable() {
		public void run() {
			Log.d(TAG, "successful target!");
			if (mListener != null)
				mListener.onTargetingSuccess(AbsSkyViewObject.this);
		};
	};

	public AbsSkyViewObject(Context context, AttributeSet attrs, ISongTargetedListener listener) {
		super(context, attrs);
		mListener = listener;
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		mScreenCenterX = d.getWidth() / 2;
		mScreenCenterY = d.getHeight() / 2;
	}

	/**
	 * Overridden here to have automatic event triggering when the song icon
	 * enters the screen center area
	 */
	@Override
	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		
		// Example: if x plus the offset is 320 and the centre is 240, dx is 80² = 6400. With dy at
		// 0 the distance is 80, so the object is targeted when the radius is above 80.
		double dx = Math.pow(x + getXOffset() - mScreenCenterX, 2);
		double dy = Math.pow(y + getYOffset() - mScreenCenterY, 2);
		setTargeted(Math.sqrt(dx + dy) < getTargetRadius());
	}
	
	/**
	 * @return Get the amount of milliseconds that represent the time to wait
	 *         before the object is considered "targeted"
	 */
	protected abstract long getTargetingTime();
	protected abstract double getTargetRadius();
	protected abstract double getXOffset();
	protected abstract double getYOffset();
	
	/**
	 * Event trigger that notifies that the song is now being targeted
	 */
	protected void setTargeted(boolean value) {
		// Only the first true after a reset schedules the task, so repeated positions inside the
		// radius do not restart the timer. After success mTaskScheduled stays set, so no new timer
		// starts until the object leaves the radius. cancel(false) lets a success task that is
		// already running finish.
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
