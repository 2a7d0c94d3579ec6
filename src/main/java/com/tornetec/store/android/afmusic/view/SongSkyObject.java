/*
 * Shows one song as a view in a sky display at a given azimuth and inclination, with album, artist
 * and title labels around an icon inflated from a layout. The song constructor fills the labels
 * and then measures and lays the view out once at its natural size. That fixes where the icon sits
 * before any parent does layout. The icon centre and a fixed radius of 50 dp are what the
 * overridden offset and radius hooks return. showInfo toggles the labels and, with random sizing,
 * swaps in a gold icon.
 */
package com.tornetec.store.android.afmusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.model.SongModel;
import com.zalravio.wilda.utils.Utils;

import java.util.Random;

/**
 * Class for showing Tracks in the Sky
 */
public class SongSkyObject extends AbsSkyViewObject
{
	private TextView mAlbum;
	private TextView mArtist;
	private TextView mTitle;
	protected ImageView imgIcon;
	private int mIconResId;
	/**
	 * Set once in the constructor to 50 dp converted to pixels; returned unchanged by
	 * getTargetRadius.
	 */
	private final double RADIUS;
	private SongModel mSong;
	private static final String TAG = "MITSSongSkyObject";
	private boolean mRandomSizedIcon;

	@Override
	protected long getTargetingTime()
	{
		return 1500;
	}

	/**
	 * Needs imgIcon already looked up, so it is only usable after the constructor. The stored id
	 * is what showInfo(false) puts back when random sizing is on.
	 */
	protected void setIconResId(int value)
	{
		mIconResId = value;
		imgIcon.setImageResource(mIconResId);
	}

	public SongSkyObject(Context context, AttributeSet attr,
			ISongTargetedListener listener, boolean randomSizedIcon)
	{
		super(context, attr, listener);

		View.inflate(context, R.layout.song_in_the_sky, this);

		this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		mAlbum = (TextView) this.findViewById(R.id.txtAlbum);
		mArtist = (TextView) this.findViewById(R.id.txtArtist);
		mTitle = (TextView) this.findViewById(R.id.txtSong);
		imgIcon = (ImageView) this.findViewById(R.id.imgSong);

		this.RADIUS = Utils.dips2Px(50, context);

		mRandomSizedIcon = randomSizedIcon;
		// nextInt(3) gives 0, 1 or 2, for example 1 picks song_normal. Without random sizing
		// mIconResId stays 0 and the icon keeps whatever the layout set.
		if (randomSizedIcon)
		{
			Random r = new Random();
			int sizeValue = r.nextInt(3);
			switch (sizeValue)
			{
			case 0:
				mIconResId = R.drawable.song_small;
				break;
			case 1:
				mIconResId = R.drawable.song_normal;
				break;
			case 2:
				mIconResId = R.drawable.song_large;
				break;
			}
			this.imgIcon.setImageResource(mIconResId);
		}
	}

	public SongSkyObject(Context context, float aAzimuth, float aInclination,
			SongModel aSong, ISongTargetedListener listener,
			boolean randomSizedIcon)
	{
		this(context, null, listener, randomSizedIcon);
		mAzimuth = aAzimuth;
		mInclination = aInclination;
		mSong = aSong;
		mAlbum.setText(aSong.getAlbum());
		mArtist.setText(aSong.getArtist());
		mTitle.setText(aSong.getTitle());

		// Both specs are UNSPECIFIED, so the view takes its natural size. It is then laid out at
		// the origin so imgIcon's left, top, width and height are valid for getXOffset and
		// getYOffset.
		this.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = this.getMeasuredHeight();
		int width = this.getMeasuredWidth();
		this.onLayout(true, 0, 0, width, height);

		this.showInfo(false);
	}

	@Override
	public void draw(Canvas canvas)
	{
		// The translation is undone by restore so it does not shift whatever the canvas draws
		// next.
		canvas.save();
		canvas.translate(this.getXPosition(), this.getYPosition());
		super.draw(canvas);
		canvas.restore();
	}

	public void showInfo(boolean aValue)
	{
		int visibility;
		if (aValue)
		{

			visibility = View.VISIBLE;
		} else
		{
			visibility = View.GONE;
		}

		this.mAlbum.setVisibility(visibility);
		this.mArtist.setVisibility(visibility);
		this.mTitle.setVisibility(visibility);

		if (mRandomSizedIcon)
		{
			// Showing info swaps in the gold icon, and hiding restores the size picked at
			// construction.
			imgIcon.setImageResource(aValue ? R.drawable.song_large_gold
					: mIconResId);
			imgIcon.refreshDrawableState();
		}

	}

	public SongModel getSong()
	{
		return mSong;
	}

	@Override
	protected double getXOffset()
	{
		// Centre of the icon in this view's coordinates, for example left 10 and width 40 give 30.
		return this.imgIcon.getLeft() + this.imgIcon.getWidth() / 2.0;
	}

	@Override
	protected double getYOffset()
	{
		return this.imgIcon.getTop() + this.imgIcon.getHeight() / 2.0;
	}

	@Override
	protected double getTargetRadius()
	{
		return this.RADIUS;
	}

}
