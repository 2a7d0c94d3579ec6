package com.tornetec.store.android.afmusic.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tornetec.store.android.afmusic.GoogleAnalytics;
import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.controller.AbsForegroundController;
import com.tornetec.store.android.afmusic.model.FacebookShareModel;
import com.tornetec.store.android.afmusic.model.HiddenSongSpecOp;
import com.tornetec.store.android.afmusic.model.SongModel;
import com.tornetec.store.android.afmusic.model.UserModel;
import com.tornetec.store.android.afmusic.system.API;
import com.tornetec.store.android.afmusic.system.Intentor;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;
import com.zalravio.wilda.picture.PictureView;

/**
 * A C T I V I T Y
 * 
 * Shows the user the track which he just has unlocked.
 */
public class UnlockSongActivity extends BaseSessionActivity {
	
	/** A constant String holding the the tag name for LogCat output */
	private static final String TAG = "MITSUnlockSongActivity";
	
	/** The song which has been unlocked. */
	private SongModel mSong;
	
	/** Track whether the associated song has been unlocked. */
	private boolean mUnlocked;
	
	/** The TextView to display the album */
	private TextView txtAlbum;
	/** The TextView to display the artist */
	private TextView txtArtist;
	/** The TextView to display the song */
	private TextView txtSong;
	/** The TextView to display the length of the song */
	private TextView txtLength;
	/** The TextView to display the title of this screen */
	private TextView txtTitle;
	
	private PictureView picAlbumCover;
	
	private Button btnFacebookShare;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlock_song);
		
		txtAlbum = (TextView) findViewById(R.id.txtAlbum);
		txtArtist = (TextView) findViewById(R.id.txtArtist);
		txtSong = (TextView) findViewById(R.id.txtSong);
		txtLength = (TextView) findViewById(R.id.txtLength);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		picAlbumCover = (PictureView) findViewById(R.id.picAlbumCover);
		// The share button is shown only when hasFacebookId() is true.
		btnFacebookShare = (Button) findViewById(R.id.btnFacebookShare);
		
		// Show the facebook button only if the user has a facebook id
		if (hasFacebookId())
			btnFacebookShare.setVisibility(View.VISIBLE);
		else
			btnFacebookShare.setVisibility(View.GONE);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps the unlock result so a recreated screen does not unlock the same song again.
		super.onSaveInstanceState(outState);
		
		// Save whether the unlock API call has succeeded
		outState.putBoolean("unlocked", mUnlocked);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The guard in onReady depends on this value being restored before onReady runs.
		super.onRestoreInstanceState(savedInstanceState);
		
		// Set the boolean to make sure not sending a superfluents unlock API call
		mUnlocked = savedInstanceState.getBoolean("unlocked");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		GoogleAnalytics.getInstance().trackPageView("Unlock screen", "Unlock screen", "Unlock screen");
	}

	/**
	 * With a song id extra, the song is looked up in the current zone first, then in the playlist.
	 * Without the extra, the hidden song of the current special operation is used.
	 */
	@Override
	protected void onReady() {
		
		// Check if an intent extra has been added
		if (getIntent().hasExtra(Intentor.EXTRA_SONG_ID)) {
			// Get the song from the intent id
			mSong = MusicInTheSky.getSongFromZone(getIntent().getStringExtra(Intentor.EXTRA_SONG_ID));
			
			// If the song does not exist within the current zone, search for the playlist
			if (mSong == null) {
				mSong = MusicInTheSky.getSongFromPlaylist(getIntent().getStringExtra(Intentor.EXTRA_SONG_ID));
				// Is the song does not exist at all, than close the activity
				if (mSong == null) {
					// No song was found in either place, so the screen is closed.
					Log.e(TAG, String.format("Song (id: %s) does not exist.", getIntent().getStringExtra(Intentor.EXTRA_SONG_ID)));
					finish();
					// Returning here keeps the null mSong away from the view setup below.
					return;
				}
			}
		} else { // Special operation - hidden song
			// This branch expects the current special operation to be a HiddenSongSpecOp.
			HiddenSongSpecOp specOp = (HiddenSongSpecOp) MusicInTheSky.getSpecOp();
			mSong = specOp.gSong;
		}
		
		// Apply the data to the views
		txtAlbum.setText(mSong.getAlbum());
		txtSong.setText(mSong.getTitle());
		txtArtist.setText(mSong.getArtist());
		txtLength.setText(mSong.getDuration());
		picAlbumCover.loadUrl(mSong.getImageUrl());
		
		// Set the title of the screen with the zone name
		txtTitle.setText(getString(R.string.unlock_song_title, MusicInTheSky.getZone().getName()));
		
		// If the song has not been unlocked already
		if (!mUnlocked) {
			// Start a new async job to unlock the song
			new AsyncManager<>(new AbsForegroundController<String, Void>(this) {
				
				@Override
				public Void doInBackground(String... params) throws RequestException {
					// params[0] is the song id passed to execute() below.
					handleData(API.unlockSong(params[0]));
					return null;
				}
				
				@Override
				public void onBackgroundJobComplete(Void data) {
					// Set only on success, so the unlock call is not sent again after the state is
					// saved and restored.
					UnlockSongActivity.this.mUnlocked = true;
				}
				
				@Override
				public void onFailure(RequestException e) {
					// After the default failure handling, the screen closes, so a song that is not
					// unlocked is never shown here.
					super.onFailure(e);
					UnlockSongActivity.this.finish();
				}
			}).execute(mSong.getSongID());
		}
	}
	
	/**
	 * Plays the current song and closes this screen.
	 * This method should be connected to 'onClick' on the appropriate button.
	 * 
	 * @param v - this variable is not very useful
	 */
	public void onPlay(View v) {
		Intentor.playSong(this, mSong, null, false);
		// The screen closes once playback has been requested.
		finish();
	}
	
	/**
	 * Defines the action which should be performed after clicking on the share button.
	 * 
	 * @param view - not important
	 */
	public void onButtonFacebook(View view) {
		GoogleAnalytics.getInstance().trackEvent("Unlock screen", "FB Share button", "Button pressed");
		
		FacebookShareModel fbModel = MusicInTheSky.getFbUnlock();
		
		// The share text is built from the user's first and last name plus the song's artist and
		// title. The song's cover image is used as the picture.
		UserModel user = MusicInTheSky.getCurrentUser();
		publishStoryToFacebook(fbModel.getTitle(), fbModel.getSubtitle(), 
				fbModel.getText(user.getFirstName(), user.getLastName(), mSong.getArtist(), mSong.getTitle()), fbModel.getLink(), mSong.getImageUrl());
	}
}
