/*
 * List row that shows a song's album, title, artist, cover picture and a favourite checkbox.
 * setSong refills every field on each call, so the same row can show different songs in turn.
 */
package com.tornetec.store.android.afmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.model.SongModel;
import com.zalravio.wilda.picture.PictureView;

public class PlaylistItem extends LinearLayout {
	private static final String TAG = "MITSPlaylistItem";
	private PictureView picAlbumCover;
	private TextView txtAlbum, txtArtist, txtSong;
	private CheckBox chkFavorite;
	
	public PlaylistItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// AbsListView parameters make the row fill the list width and wrap its height.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		View.inflate(context, R.layout.playlist_item, this);

		txtAlbum = (TextView)findViewById(R.id.txtAlbum);
		txtArtist = (TextView)findViewById(R.id.txtArtist);
		txtSong = (TextView)findViewById(R.id.txtSong);
		chkFavorite = (CheckBox)findViewById(R.id.chkFavorite);
		picAlbumCover = (PictureView)findViewById(R.id.picAlbumCover);
	}
	
	/**
	 * Fill the item with data
	 */
	public void setSong(SongModel info, CompoundButton.OnCheckedChangeListener listener, boolean hideStar) {
		this.txtAlbum.setText(info.getAlbum());
		this.txtSong.setText(info.getTitle());
		this.txtArtist.setText(info.getArtist());
		// The cover is loaded from the song's thumbnail URL by the PictureView.
		picAlbumCover.loadUrl(info.getThumbnailUrl());
		// hideStar only hides the checkbox; its checked state and listener are still set below.
		chkFavorite.setVisibility((hideStar) ? GONE : VISIBLE);
		
		// Fill the CheckBox without notifying the registered listener, then
		// re-set it again
		chkFavorite.setOnCheckedChangeListener(null);
		// If the old listener were still attached here, setChecked would report this song's stored
		// state as a user change.
		chkFavorite.setChecked(info.isFavourite());
		chkFavorite.setOnCheckedChangeListener(listener);
	}

}
