/*
 * Shows the song that PlayerService is playing and lets the user control it. The service is bound
 * in onStart and unbound in onStop, and the binder hands over the service object directly. Once
 * onReady runs, a Timer asks the service for the played song every 200 ms on the UI thread. It
 * shows a waiting dialog while no song is available and refreshes the album, artist and title when
 * the song changes. Pause, previous and next go to the service, back stops both playback and the
 * service, and the favourite star sends the new flag to the API in the background.
 */
package com.tornetec.store.android.afmusic.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tornetec.store.android.afmusic.GoogleAnalytics;
import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.controller.AbsBackgroundController;
import com.tornetec.store.android.afmusic.fragment.ProgressDialog;
import com.tornetec.store.android.afmusic.model.FacebookShareModel;
import com.tornetec.store.android.afmusic.model.SongModel;
import com.tornetec.store.android.afmusic.model.UserModel;
import com.tornetec.store.android.afmusic.service.PlayerService;
import com.tornetec.store.android.afmusic.system.API;
import com.tornetec.store.android.afmusic.system.Intentor;
import com.tornetec.store.android.afmusic.view.SongProgressBar;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;
import com.zalravio.wilda.picture.PictureView;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends BaseSessionActivity implements CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "MITSPlayerActivity";

	/**
	 * Last song shown on screen; each poll compares the service's current song against it to
	 * decide whether to redraw.
	 */
	private SongModel mSong;
	private CheckBox chkFavorite;
	private PictureView picAlbumCover;
	private Button btnFacebookShare;
	private ImageButton btnPlayerControlPause;
	private TextView txtAlbum, txtArtist, txtSong;
	private SongProgressBar mSongProgress;
	private Timer progressTimer;
	/**
	 * Non-null only while the waiting dialog is up, so at most one dialog is open at a time.
	 */
	private ProgressDialog progressDialog;
	/**
	 * True from onReady until onPause or back; showProgress checks it so no dialog opens once the
	 * screen is being left.
	 */
	private boolean ready;

	private PlayerService mPlayerService;

    private ServiceConnection mPlayerServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Called when the connection with the service has been established; the service runs
        	// in our own process, so its IBinder can be cast to the local binder and accessed directly.
        	Log.d(TAG, "onServiceConnected()");
            PlayerService.LocalBinder binder = (PlayerService.LocalBinder) service;
            mPlayerService = binder.getService();
            // The progress bar gets the service too, so it can follow playback on its own.
            mSongProgress.onPlayerServiceConnected(mPlayerService);
        }

        public void onServiceDisconnected(ComponentName name) {
            // Called when the connection with the service has been unexpectedly lost.
        	mPlayerService = null;
        	mSongProgress.onPlayerServiceDisconnected();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        // The extra defaults to false, so the previous and next buttons stay hidden unless the
        // caller asks for them.
        boolean withControls = getIntent().getBooleanExtra(Intentor.EXTRA_PLAYER_WITH_CONTROLS, false);
        if(!withControls) {
	        findViewById(R.id.btnPlayerControlPrev).setVisibility(View.GONE);
	        findViewById(R.id.btnPlayerControlNext).setVisibility(View.GONE);
        }
        btnPlayerControlPause = (ImageButton) findViewById(R.id.btnPlayerControlPause);
        btnFacebookShare = (Button) findViewById(R.id.btnFacebookShare);
        chkFavorite = (CheckBox) findViewById(R.id.btnFavorite);
        chkFavorite.setOnCheckedChangeListener(this);
        if(hasFacebookId())
        	btnFacebookShare.setVisibility(View.VISIBLE);
        else
        	btnFacebookShare.setVisibility(View.GONE);
        picAlbumCover = (PictureView) findViewById(R.id.picAlbumCover);
        txtAlbum = (TextView) findViewById(R.id.txtAlbum);
        txtArtist = (TextView) findViewById(R.id.txtArtist);
        txtSong = (TextView) findViewById(R.id.txtSong);
        mSongProgress = (SongProgressBar) findViewById(R.id.songProgress);        
        // Starts blank; the poll fills in the details once the service reports a song.
        clearSongDetails();
        
    }

    @Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, PlayerService.class);
		// BIND_AUTO_CREATE creates the service if it is not running. mPlayerService is set only in
		// the asynchronous callback, so the first polls can still see null and show the waiting
		// dialog.
		bindService(intent, mPlayerServiceConnection, Context.BIND_AUTO_CREATE);

		GoogleAnalytics.getInstance().trackPageView("Player screen", "Player screen", "Player screen");
	}

    @Override
    protected void onReady() {
		// A new Timer each time, because a cancelled Timer cannot schedule again. The first run
		// has no delay and later runs follow every 200 ms.
		progressTimer = new Timer(); 
		progressTimer.schedule(new TimerTask() {
			public void run()
			{
				// TimerTask runs on the timer's thread, and views may only be touched on the main
				// thread.
				runOnUiThread(new Runnable() {
					public void run()
					{
			    		if(mPlayerService!=null) {
			    			SongModel actualSong = mPlayerService.playerGetPlayedSong();
							if(actualSong!=null) {
								hideProgress();
				        		// Re-enables Pause after prev or next disabled it, once the
				        		// service again reports a played song.
				        		btnPlayerControlPause.setEnabled(true);
				        		// Redraws only when the song has changed, so a steady song is not
				        		// reloaded five times a second.
				        		if(! actualSong.equals(mSong)) {
				        			mSong = actualSong; 
				        			showSongDetails();
				        		}
							}
							else 
								showProgress();
			    		}
			    		else
			    			showProgress();
					}
				});
			}
		}, 0, 200);
		ready = true;
    }
  
    @Override
    public void onPause() {
    	ready = false;
		// No timer when onResume went to login or the splash instead of onReady.
		if (progressTimer != null)
			progressTimer.cancel();
		super.onPause();
	}

    @Override
	protected void onStop() {
        // Pairs with the bindService in onStart.
        unbindService(mPlayerServiceConnection);
		super.onStop();
	}
    
    @Override
	public void onBackPressed() {
    	ready = false;
    	// Leaving by back ends everything: polling stops, the player stops if it is connected, and
    	// the service is told to stop.
    	progressTimer.cancel();
    	if(mPlayerService!=null)
    		mPlayerService.playerStop();
		stopService(new Intent(PlayerActivity.this, PlayerService.class));
		super.onBackPressed();
	} 
     
	private void showProgress() {
		if(ready && progressDialog==null) {
			progressDialog = ProgressDialog.getInstance(getString(R.string.player_waiting));
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) { 
					// Cancelling the waiting dialog leaves the player just as the back key would.
					onBackPressed();		// cancel back
				}
			});
			progressDialog.show(getSupportFragmentManager(), "ProgressDialog");
		}
	}
	
	private void hideProgress() {
		if(progressDialog!=null) {
			progressDialog.dismiss();
			// Cleared so that a later showProgress can open a fresh dialog.
			progressDialog=null;
		}
	}	  
     
	private void clearSongDetails() {
		picAlbumCover.showNoImage();
		txtAlbum.setText("");
		txtArtist.setText("");
		txtSong.setText("");
	}
     
	private void showSongDetails() {
		picAlbumCover.loadUrl(mSong.getThumbnailUrl());
		txtAlbum.setText(mSong.getAlbum());
		txtArtist.setText(mSong.getArtist());
		txtSong.setText(mSong.getTitle());
		// The star shows the song's flag; the listener is off meanwhile, so nothing is sent.
		chkFavorite.setOnCheckedChangeListener(null);
		chkFavorite.setChecked(mSong.isFavourite());
		chkFavorite.setOnCheckedChangeListener(this);
	}
      
	public void onButtonPause(View view) {
		if(mPlayerService!=null) {
			// Pause works as a toggle. The icon shows the next action: the pause image while
			// playing and the play image while paused.
			if (mPlayerService.playerIsPlaying()) {
		        mPlayerService.playerPause();
		        onPausePlayer();
			}
			else {
		        mPlayerService.playerRestart();
		        onPlay();
			}
		}
	}
	
	private void onPlay() {
		btnPlayerControlPause.setImageResource(R.drawable.pause);
	}
	
	private void onPausePlayer() {
		btnPlayerControlPause.setImageResource(R.drawable.play);
	}
	
	public void onButtonPrev(View view) {
		// Disabled until the poll sees a song again. playerPrev returns true when it moved to
		// another track, and the details are then cleared until the poll finds that the new song
		// differs from mSong.
		btnPlayerControlPause.setEnabled(false);
		if(mPlayerService!=null && mPlayerService.playerPrev()) {
			clearSongDetails();
			onPlay();
		}
	}
	
	public void onButtonNext(View view) {
		btnPlayerControlPause.setEnabled(false);
		if(mPlayerService!=null && mPlayerService.playerNext()) {
			clearSongDetails();
			onPlay();
		}
	}

	public void onButtonFacebook(View view) {
        GoogleAnalytics.getInstance().trackEvent("Player screen", "FB Share button", "Button pressed");
        // The share text is built from the Facebook template, filled with the user's first and
        // last name and the song's artist and title.
        FacebookShareModel fbModel = MusicInTheSky.getFbPlayer();
        UserModel user = MusicInTheSky.getCurrentUser();
	    publishStoryToFacebook(
	    	fbModel.getTitle(), 
	    	fbModel.getSubtitle(), 
	    	fbModel.getText(user.getFirstName(), user.getLastName(), mSong.getArtist(), mSong.getTitle()), 
	    	fbModel.getLink(), 
	    	mSong.getImageUrl());		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		// No song to mark before the poll has shown one; showSongDetails then sets the star.
		if (mSong == null)
			return;
		// Disabled until the request ends so taps cannot start overlapping requests. On success
		// the local flag is set to what was sent.
		chkFavorite.setEnabled(false);
        new AsyncManager<String, Void>(new AbsBackgroundController<String, Void>(this) {
			@Override
			public Void doInBackground(String... args) throws RequestException {
				String songid = args[0];
				String favourite = args[1];
        	    API.updateSingleFavourite(songid, favourite);
        	    return null;
			}
			@Override
			public void onBackgroundJobComplete(Void result) {
				if(mSong!=null)
					mSong.setFavourite(isChecked);
			}
			@Override
			public void onFailure(RequestException e) {
				super.onFailure(e);
				// The star goes back to what the server still holds; the listener is off meanwhile.
				chkFavorite.setOnCheckedChangeListener(null);
				chkFavorite.setChecked(!isChecked);
				chkFavorite.setOnCheckedChangeListener(PlayerActivity.this);
			}
			@Override
			public void onPostExecute() {
				super.onPostExecute();
				chkFavorite.setEnabled(true);
			}
        }).execute(mSong.getSongID(), (isChecked ? "1" : "0"));		
	}
}
