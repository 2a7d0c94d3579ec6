/*
 * Wraps one MediaPlayer behind a service that is both started and bound. onStartCommand chooses
 * either a bare URL or a song id inside a queue of ids, and play() creates or resets the player
 * and prepares it asynchronously. onPrepared sets mPrepared and starts playback, and onCompletion
 * moves on through the queue. mPrepared guards every getter, so bound screens can poll before
 * preparation ends, and previous and next move mIndex through mQueue.
 */
package com.tornetec.store.android.afmusic.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.model.SongModel;
import com.tornetec.store.android.afmusic.system.Intentor;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays in the background what Intentor starts it with: a song of the playlist or zone with its
 * queue, or a bare URL (blind test extracts, the airplane's song). The screens that show the
 * playback bind to it and call it directly, as it runs in the app's process.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	private static final String TAG = "MITSPlayerService";

	private final IBinder mBinder = new LocalBinder();
	private MediaPlayer mPlayer;
	/** False while the player prepares, when duration and position can't be read yet. */
	private boolean mPrepared;
	/** The song being played, null for a bare URL. */
	private SongModel mSong;
	/** Song ids of the queue and the played one's index; null for a bare URL. */
	private ArrayList<String> mQueue;
	private int mIndex;

	public class LocalBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A URL start drops any queue, so playerPrev and playerNext return false until a song
		// start sets a new one.
		if (intent.hasExtra(Intentor.EXTRA_URL)) {
			mQueue = null;
			play(intent.getStringExtra(Intentor.EXTRA_URL), null);
		} else {
			String songId = intent.getStringExtra(Intentor.EXTRA_SONG_ID);
			mQueue = intent.getStringArrayListExtra(Intentor.EXTRA_PLAYLIST_IDS);
			// Without a queue the song is a queue of its own, so previous and next refuse.
			if (mQueue == null) {
				mQueue = new ArrayList<String>();
				mQueue.add(songId);
			}
			// indexOf gives -1 when the song is not in the queue, and then nothing plays. Example:
			// with the queue [a, b, c] and song b, index 1 plays; next plays c, and a further next
			// asks for index 3 and returns false.
			playQueued(mQueue.indexOf(songId));
		}
		// Not restarted by the system: a playback is always asked for by a screen.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		playerStop();
		super.onDestroy();
	}

	/**
	 * Looks the song up in the playlist first, then in the zone (a song just unlocked there).
	 * @return false when the index is outside the queue
	 */
	private boolean playQueued(int index) {
		// mIndex changes only for a valid index, so a refused previous or next leaves the position
		// as it was.
		if (mQueue == null || index < 0 || index >= mQueue.size())
			return false;
		mIndex = index;
		// When an id is in both the playlist and the zone, the playlist's song is used.
		SongModel song = MusicInTheSky.getSongFromPlaylist(mQueue.get(index));
		if (song == null)
			song = MusicInTheSky.getSongFromZone(mQueue.get(index));
		play(song.getFilePath(), song);
		return true;
	}

	/**
	 * Prepares asynchronously, as the URL is streamed; playback starts in onPrepared.
	 */
	private void play(String url, SongModel song) {
		// The player is reused across songs; reset returns it to the idle state that setDataSource
		// requires.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
		} else
			mPlayer.reset();
		// Cleared before the new source is set, so the getters report nothing from the previous
		// song while this one prepares.
		mPrepared = false;
		mSong = song;
		try {
			mPlayer.setDataSource(url);
			mPlayer.prepareAsync();
		} catch (IOException e) {
			// If the source fails, the player stays unprepared and the getters return 0, null or
			// false.
			Log.e(TAG, "Cannot play " + url, e);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		mp.start();
	}

	/**
	 * The queue goes on with its next song; after the last one the player stays at the end.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Also runs when a bare URL ends; mQueue is null then, so playQueued refuses.
		playerNext();
	}

	/**
	 * @return the played song, null until it is prepared or when a bare URL plays
	 */
	public SongModel playerGetPlayedSong() {
		return mPrepared ? mSong : null;
	}

	/**
	 * @return the duration in ms, 0 until known
	 */
	public int playerGetDuration() {
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	public int playerGetCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	public boolean playerIsPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	public void playerPause() {
		if (playerIsPlaying())
			mPlayer.pause();
	}

	/**
	 * Resumes after a pause, or plays again from the start once the playback has completed.
	 */
	public void playerRestart() {
		// Before preparation ends this does nothing; onPrepared starts the playback itself.
		if (mPrepared)
			mPlayer.start();
	}

	/**
	 * Releases the player; a later play creates a new one.
	 */
	public void playerStop() {
		if (mPlayer != null) {
			mPlayer.release();
			// Set to null so that the next play builds a fresh player with both listeners.
			mPlayer = null;
		}
		mPrepared = false;
		mSong = null;
	}

	public boolean playerPrev() {
		// At index 0 this asks for -1 and returns false.
		return playQueued(mIndex - 1);
	}

	public boolean playerNext() {
		return playQueued(mIndex + 1);
	}
}
