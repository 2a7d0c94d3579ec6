/*
 * Draws an image clipped to a rounded rectangle and can paint a nine-patch frame over the whole
 * view. The corner radius is given in density-independent units and scaled to pixels at draw time.
 * Both effects stay off until setRoundCorners or setInset is called, and the radius starts at
 * DEFAULT_RADIUS.
 */
package com.zalravio.wilda.picture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalravio.wilda.R;

public class InsetPictureView extends ImageView 
{
	public static final float DEFAULT_RADIUS = 4.0f;
	private static final String TAG = "MEETInsetPictureView";
	private boolean mRoundCornersEnabled;
	private boolean mInset;
    /**
     * Static, so one drawable is shared by every instance and reloaded by each constructor outside
     * the layout editor; the setBounds call in applyInset therefore changes it for all views.
     */
    private static NinePatchDrawable mInsetDrawable;
    private float mRoundCornersRadius = DEFAULT_RADIUS;


	public InsetPictureView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
        if (!isInEditMode()) {
            mInsetDrawable = (NinePatchDrawable)context.getResources().getDrawable(R.drawable.bg_picture_list);
        }
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
        Rect rect;
        int w = getWidth();
        int h = getHeight();

        RectF rectF = null;
		// The rounded clip is applied when either flag is set, so an inset view is rounded too; at
		// density 2 the default radius of 4 becomes 8 pixels.
		if (hasRoundCorners() || isInset())
		{
		    rectF = new RectF(0, 0, w, h);

            Path clipPath = new Path();
            float radius = densityScale(getRoundCornersRadius());
            clipPath.addRoundRect(rectF, radius, radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
		}

		super.onDraw(canvas);

		// rectF is non-null here, because the first branch ran whenever isInset is true. The
		// rectangular clip intersects the rounded one, so the frame is also drawn within the
		// rounded edge.
		if (isInset())
		{
			Path path = new Path();
			path.addRect(rectF, Path.Direction.CW);
			canvas.clipPath(path);

			rect = new Rect(0, 0, w, h);
			applyInset(canvas, rect);
		}
	}

    private void applyInset(Canvas canvas, Rect bounds)
	{
		mInsetDrawable.setBounds(bounds);
		mInsetDrawable.draw(canvas);
	}

    private float densityScale(float value)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics.density * value;
    }
    
	public void setRoundCorners(boolean roundCorners)
	{
		mRoundCornersEnabled = roundCorners;
	}
	
	public boolean hasRoundCorners()
	{
		return mRoundCornersEnabled;
	}
	
	public void setInset(boolean inset)
	{
		mInset = inset;
	}
	
	public boolean isInset()
	{
		return mInset;
	}

    public void setRoundCornersRadius(float roundCornersRadius)
    {
        mRoundCornersRadius = roundCornersRadius;
    }

    public float getRoundCornersRadius()
    {
        return mRoundCornersRadius;
    }
}
