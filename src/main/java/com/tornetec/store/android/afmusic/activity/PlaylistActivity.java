/*
 * Lists the current user's songs with three sort orders: by title, by artist then title, or
 * favourites only. The chosen order survives a restart through the saved state and is applied
 * again in onReady by clicking the matching radio button. The whole list is rebuilt only when
 * switching between all songs and favourites only; otherwise the adapter is just sorted again.
 * Tapping a song starts playback of the list's song ids in the order shown. Each row's favourite
 * toggle sends the change to the API in the background.
 */
package com.tornetec.store.android.afmusic.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tornetec.store.android.afmusic.GoogleAnalytics;
import com.tornetec.store.android.afmusic.MusicInTheSky;
import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.controller.AbsBackgroundController;
import com.tornetec.store.android.afmusic.model.SongModel;
import com.tornetec.store.android.afmusic.system.API;
import com.tornetec.store.android.afmusic.system.Intentor;
import com.tornetec.store.android.afmusic.view.PlaylistItem;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PlaylistActivity extends BaseSessionActivity {

	private static final String TAG = "MITSPlaylistActivity";
	private static final String BUNDLE_SORT_TYPE = "BUNDLE_SORT_TYPE";
	
    private ListView lstPlaylist;
    private PlaylistAdapter mAdapter;
    private RadioButton mBtnFavourites, mBtnArtists, mBtnTitles;
    /**
     * True while the adapter holds only favourites; the sort handlers compare it with what they
     * need to decide whether to rebuild the adapter.
     */
    private boolean mSortFavourites;
    /**
     * TITLES unless a saved state brings back another choice.
     */
    private SortTypes mSortType = SortTypes.TITLES;
    private TextView mPlaylistTitle;
    private TextView mPlaylistHint;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist);

        lstPlaylist = (ListView) findViewById(R.id.lstPlaylist);
        lstPlaylist.setEmptyView(findViewById(R.id.emptyPlaylist));
        lstPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SongModel song = mAdapter.getItem(position);	
                GoogleAnalytics.getInstance().trackPageView("Playlist screen", "playback started", song.getTitle() + " + " + song.getArtist());
			    // getPlaylist follows the displayed order, so playback runs in the current sort
			    // order.
			    Intentor.playSong(PlaylistActivity.this, song, mAdapter.getPlaylist(), true);
			}
        });
        
        mBtnFavourites = (RadioButton)findViewById(R.id.btnSortFavourites);
        mBtnArtists = (RadioButton)findViewById(R.id.btnSortArtists);
        mBtnTitles = (RadioButton)findViewById(R.id.btnSortTitles);
        
        mPlaylistTitle = (TextView) findViewById(R.id.txtViewPlaylistTitle);
        mPlaylistHint = (TextView) findViewById(R.id.txtViewPlaylistHint);
        
        if(savedInstanceState!=null) {
        	// The enum is stored as a Serializable in onSaveInstanceState, and a missing value
        	// keeps the default.
        	SortTypes sortType = (SortTypes) savedInstanceState.getSerializable(BUNDLE_SORT_TYPE);
        	if(sortType!=null)
        		mSortType = sortType;
        }
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance().trackPageView("Playlist screen", "Playlist screen", "Playlist screen");
	}

    @Override
    protected void onReady() {
        // performClick checks the radio button and runs its click handler just like a user tap, so
        // the buttons and the list both follow mSortType.
        switch(mSortType) {
        case TITLES:        	
        	mBtnTitles.performClick();
        	break;
        case ARTITSTS:
        	mBtnArtists.performClick();
        	break;
        case FAVOURITES:
        	mBtnFavourites.performClick();
        	break;
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putSerializable(BUNDLE_SORT_TYPE, mSortType);
    }
    
	/**
	 * With favoritesOnly, builds a new list of the songs flagged as favourite at this moment;
	 * otherwise the adapter gets the user's song list.
	 */
	private void prepareAdapter(boolean favoritesOnly) {
		List<SongModel> favSongs;
		if(favoritesOnly) {
	        favSongs = new ArrayList<SongModel>();
	        for(SongModel song : MusicInTheSky.getCurrentUser().getSongs()) 
	        	if(song.isFavourite())
	        		favSongs.add(song);
		}
		else
			favSongs = MusicInTheSky.getCurrentUser().getSongs();
        mAdapter = new PlaylistAdapter(this, favSongs);
        lstPlaylist.setAdapter(mAdapter);
	}
	
	public void onSortFavourites(View v) {
		// Rebuilds only when coming from the full list or when no adapter exists yet; repeat
		// clicks only sort the list again.
		if(! mSortFavourites || mAdapter==null)
			prepareAdapter(true);
		
		mSortFavourites = true;
		mSortType = SortTypes.FAVOURITES;
    	// Every entry is a favourite here, so this comparator in effect sorts by artist and then
    	// title.
    	mAdapter.sort(FAVOURITE_COMPARATOR);
        mPlaylistTitle.setText(getString(R.string.playlist_title_favourite));
        mPlaylistHint.setVisibility(View.INVISIBLE);
	}
	
	public void onSortArtists(View v) {		
		if(mSortFavourites || mAdapter==null) 
			prepareAdapter(false);		
		
		mSortFavourites = false;
		mSortType = SortTypes.ARTITSTS;
    	mAdapter.sort(ARTIST_COMPARATOR);
    	 mPlaylistTitle.setText(getString(R.string.playlist_title));
         mPlaylistHint.setVisibility(View.VISIBLE);
	}
	
	public void onSortTitles(View v) {		
		if(mSortFavourites || mAdapter==null) 
			prepareAdapter(false);
		
		mSortFavourites = false;
		mSortType = SortTypes.TITLES;
    	mAdapter.sort(TITLE_COMPARATOR);
    	 mPlaylistTitle.setText(getString(R.string.playlist_title));
         mPlaylistHint.setVisibility(View.VISIBLE);
	}


 	/**
 	 * Bound to one song, and a new one is made for each getView. inProcess ignores further changes
 	 * while a request for this row is still running.
 	 */
 	private final class FavouriteCheckedListener implements CompoundButton.OnCheckedChangeListener {
 		
		private SongModel mSong;
		private boolean inProcess = false;
		
		public FavouriteCheckedListener(SongModel song) {
			mSong = song;
		}
		
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
	        if(! inProcess) {
	        	inProcess = true;
	        	// The toggle is disabled until onPostExecute, so the user cannot start a second
	        	// request meanwhile.
	        	buttonView.setEnabled(false);
	            new AsyncManager<String, Void>(new AbsBackgroundController<String, Void>(PlaylistActivity.this) {
					@Override
					public Void doInBackground(String... args) throws RequestException {
						String songid = args[0];
						String favourite = args[1];
		        	    API.updateSingleFavourite(songid, favourite);
		        	    return null;
					}
					@Override
					public void onBackgroundJobComplete(Void result) {
						mSong.setFavourite(isChecked);
					}
					@Override
					public void onFailure(RequestException e) {
						super.onFailure(e);
						// Puts the toggle back to its earlier state when the server rejects the
						// change.
						buttonView.toggle();
					}
					@Override
					public void onPostExecute() {
						super.onPostExecute();
						buttonView.setEnabled(true);
						inProcess = false;
					}
	            }).execute(mSong.getSongID(), (isChecked ? "1" : "0"));
			}
		}
		
	}


    private final class PlaylistAdapter extends ArrayAdapter<SongModel> {
        
    	public PlaylistAdapter(Context context, List<SongModel> objects) {
            super(context, 0, objects);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SongModel song = getItem(position);   
            PlaylistItem songView;
            if(convertView==null)
                 songView = new PlaylistItem(getContext(), null);
            else
        	    songView = (PlaylistItem) convertView;
    		// Each row gets a fresh listener bound to its own song, so a recycled row never
    		// updates the song it showed before.
    		songView.setSong(song, new FavouriteCheckedListener(song), mSortFavourites);
            return songView;
        }
        
        /**
         * Collects the song ids in display order. For example, titles sorted as "A", "B" give the
         * id of "A" first and then the id of "B".
         */
        public ArrayList<String> getPlaylist() {
            int count = this.getCount();
            ArrayList<String> list = new ArrayList<String>(count);
            for(int i=0;i<count;i++)
                list.add(getItem(i).getSongID());
            return list;
        }
        
    }
    
	private static final Comparator<SongModel> TITLE_COMPARATOR = new Comparator<SongModel>() {
		public int compare(SongModel lhs, SongModel rhs) {
			return lhs.getTitle().compareTo(rhs.getTitle());
		};
	};
	
	private static final Comparator<SongModel> ARTIST_COMPARATOR = new Comparator<SongModel>() {
		public int compare(SongModel lhs, SongModel rhs) {
			// Sorts by artist, and songs by the same artist are then sorted by title.
			int c = lhs.getArtist().compareTo(rhs.getArtist());
			if(c==0)
				c = lhs.getTitle().compareTo(rhs.getTitle());
			return c;
		};
	};
	
	private static final Comparator<SongModel> FAVOURITE_COMPARATOR = new Comparator<SongModel>() {
		public int compare(SongModel lhs, SongModel rhs) {
			// Operands are swapped to put favourites first. If lhs is a favourite and rhs is not,
			// false.compareTo(true) gives -1, so lhs comes first.
			int c = Boolean.valueOf(rhs.isFavourite()).compareTo(Boolean.valueOf(lhs.isFavourite()));
			if(c==0)
				c = lhs.getArtist().compareTo(rhs.getArtist());
			if(c==0)
				c = lhs.getTitle().compareTo(rhs.getTitle());
			return c;
		};
	};
	
	/**
	 * Saved in the instance state bundle to restore the chosen sort.
	 */
	private enum SortTypes {
		TITLES, ARTITSTS, FAVOURITES
	}
	
}
