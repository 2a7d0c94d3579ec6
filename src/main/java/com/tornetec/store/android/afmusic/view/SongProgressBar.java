/*
 * Progress bar with elapsed-time and total-time labels, fed by a PlayerService. While the view is
 * attached, a Timer fires every 200 ms and posts an update to the view's thread, which reads the
 * duration and position from the service and shows them. The owner supplies and clears the service
 * through the connect and disconnect callbacks; until it does, updates are skipped.
 */
package com.tornetec.store.android.afmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.service.PlayerService;

import java.util.Timer;
import java.util.TimerTask;

public class SongProgressBar extends FrameLayout {
	private static final String TAG = "MITSSongProgressBar";
	
	public SongProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View.inflate(context, R.layout.song_progress, this);
		
		prbPlayer = (ProgressBar) findViewById(R.id.progressBarPlayer);
		txtProgress = (TextView) findViewById(R.id.progressBarPlayerProgress);
		txtDuration = (TextView) findViewById(R.id.progressBarPlayerDuration);
	}
	
	private ProgressBar prbPlayer;
	private TextView txtProgress, txtDuration;
	private PlayerService mPlayerService;
	private Timer mProgressTimer;
	
	/**
	 * Example: 125300 ms is 125 s, which is 2 minutes and 5 seconds, shown as 02:05. Minutes are
	 * not capped at 59.
	 */
	public static String formatTime(final int millis) {
		final int secs = millis/1000;
		final int s = secs%60;
		final int m = secs/60;
		
		return String.format("%02d:%02d", m, s);
	}
	
	public void onPlayerServiceConnected(PlayerService s) {
		mPlayerService = s;
	}
	
	/**
	 * The reference is cleared while holding the service's lock, the same lock the update block
	 * holds.
	 */
	public void onPlayerServiceDisconnected() {
		if (mPlayerService != null)
			synchronized (mPlayerService) {
				mPlayerService = null;
			}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Get the song duration and position every 200 milliseconds
		mProgressTimer = new Timer();
		mProgressTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// The TimerTask runs on the Timer's own thread, so the view changes are posted to
				// the thread that owns the view.
				post(new Runnable() {
					
					@Override
					public void run() {
						if (mPlayerService != null) {
							// Locked on the service, as onPlayerServiceDisconnected() is
							synchronized (mPlayerService) {
								final int duration = mPlayerService.playerGetDuration();
								final int position = mPlayerService.playerGetCurrentPosition();
								// The maximum is set before the progress, so the position is
								// measured against the current duration.
								prbPlayer.setMax(duration);
								txtDuration.setText(formatTime(duration));
								prbPlayer.setProgress(position);
								txtProgress.setText(formatTime(position));
							}
						}
					}
					
				});
			}
		}, 0, 200);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if (mProgressTimer != null) {
			// Cancelling stops the polling, and a new Timer is created on the next attach.
			mProgressTimer.cancel();
			mProgressTimer = null;
		}
	}
}
