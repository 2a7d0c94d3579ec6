/*
 * Cloud sky object inflated from a layout. It counts as targeted after 750 ms within 50 dp of the
 * screen centre, and the target point is the centre of the cloud image.
 */
package com.tornetec.store.android.afmusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tornetec.store.android.afmusic.R;
import com.zalravio.wilda.utils.Utils;

public class HiddenCloudSkyObject extends AbsSkyViewObject {
	private final static String TAG = "MITSHiddenCloudSkyObject";

	private final double RADIUS;

	private ImageView imgCloud;

	public HiddenCloudSkyObject(Context context, AttributeSet attrs,
			ISongTargetedListener listener) {
		super(context, attrs, listener);

		View.inflate(context, R.layout.cloud_in_the_sky, this);
		imgCloud = (ImageView) findViewById(R.id.imgCloud);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		RADIUS = Utils.dips2Px(50, context);
	}

	public HiddenCloudSkyObject(Context context, float az, float inc,
			ISongTargetedListener listener) {
		this(context, null, listener);
		mAzimuth = az;
		mInclination = inc;

		// Measures and lays itself out by hand with unspecified sizes, so the cloud image has its
		// wrap-content size and position before any parent lays it out. The offset getters depend
		// on those values.
		onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		int myHeight = getMeasuredHeight();
		int myWidth = getMeasuredWidth();
		onLayout(true, 0, 0, myWidth, myHeight);
	}

	@Override
	protected long getTargetingTime() {
		return 750;
	}

	@Override
	public void draw(Canvas c) {
		c.save();
		// Shifts the canvas to the projected position so the child views draw there, then restores
		// it afterwards.
		c.translate(getXPosition(), getYPosition());

		super.draw(c);

		c.restore();
	}

	@Override
	protected double getXOffset() {
		// Left edge plus half the width; for example, an image at left 10 with width 60 gives 40.
		return imgCloud.getLeft() + imgCloud.getWidth() / 2.0;
	}

	@Override
	protected double getYOffset() {
		return imgCloud.getTop() + imgCloud.getHeight() / 2.0;
	}

	@Override
	protected double getTargetRadius() {
		return RADIUS;
	}
}
