package com.zalravio.wilda.picture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalravio.wilda.R;

/**
 * Frame showing a picture fetched through PictureManager. It shows a progress bar or spinner while
 * loading, and placeholder drawables when there is no image or the download failed.
 */
public class PictureView extends FrameLayout implements IDownloadListener
{
	public static final String XMLNS = "http://zalravio.com/wilda/schema";

	private static final String TAG = "WildAPictureView";

	/**
	 * States accepted by setDisplayedChild.
	 */
	protected static final int IMAGE = 0;
	protected static final int PROGRESS_BAR = 1;
	protected static final int SPINNER = 2;

	/**
	 * Current HTTP URL set for this view.
	 */
	private String mUrl;

	/**
	 * Preview image URL.
	 */
	private String mPreviewUrl;

	/**
	 * View to display the requested picture.
	 */
	protected InsetPictureView mImageView;

	/**
	 * View to display a progress bar when a download is taking place.
	 */
	protected ProgressBar mProgressBar;

	/**
	 * Resource for displaying the no image background.
	 */
	private int mNoImageResId;

	/**
	 * Resource id for the progress bar used in this view.
	 */
	private int mProgressResId;

    /**
     * Resource id for drawable to show when the image failed download.
     */
    private int mFailrureResId = 0;

	/**
	 * Bottom spinner
	 */
	protected ProgressBar mSpinner;

	/**
	 * Picture listener
	 */
	private IDownloadListener mDownloadListener = null;

	/**
	 * Background color theme
	 */
	private boolean mBackgroundTypeLight;

	/**
	 * Constructs a new PictureView object.
	 *
	 * @param context Application context.
	 * @param attrs {@link AttributeSet} from the class created from a XML.
	 */
	public PictureView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Attributes are read by position in R.styleable.PictureView (0 progress, 1 no image, 2
		// failure, 3 light background), so these indexes must follow the declaration order there.
		// A resource id of 0 means unset.
		if (attrs != null)
		{
			//Get the AttributeSet from the xml
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PictureView);

			//Retrieve the resourceId to display the progress bar
			mProgressResId = typedArray.getResourceId(R.styleable.PictureView_progressDrawable, 0);

			//Retrieve the resourceId to show when no image is set
			mNoImageResId = typedArray.getResourceId(R.styleable.PictureView_noImageDrawable, 0);

			//Retrieve the background type
			mBackgroundTypeLight = typedArray.getBoolean(R.styleable.PictureView_backgroundTypeLight, false);

			//Retrieve the resourceId to display when the download of an image failed
			mFailrureResId = typedArray.getResourceId(R.styleable.PictureView_errorDrawable, 0);

			typedArray.recycle();
		}

		// Let subclasses supply a default failure drawable
		if (mFailrureResId == 0)
		{
		    // Runs from the super constructor path before inflation. Overrides cannot use the
		    // child views, and subclass field initializers have not run yet.
		    setupFailureResId(context);
		}

        ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
            inflate(R.layout.picture_view, this);
        // Child views come from the inflated layout, so these ids must exist in it.
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        mProgressBar.setIndeterminate(false);
        // A light background selects the dark spinner view. The other spinner is never referenced.
        mSpinner = (ProgressBar)findViewById(mBackgroundTypeLight ? R.id.spinnerDark : R.id.spinner);
        mSpinner.setIndeterminate(true);
        mSpinner.setVisibility(View.VISIBLE);
        mImageView = (InsetPictureView)findViewById(R.id.picture);
        mImageView.setImageDrawable(getNoImageDrawable());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setBackgroundResource(android.R.color.transparent);
	}

	/**
	 * Sets the resource to be displayed when there is no image.
	 *
	 * @param resId Drawable resource id.
	 */
	public void setNoImageDrawable(int resId)
	{
		mNoImageResId = resId;
	}

	/**
	 * Registers a listener to the picture view
	 *
	 * @param downloadlistener
	 */
	public void setDownloadListener(IDownloadListener downloadlistener)
	{
	    mDownloadListener = downloadlistener;
	}

    /**
     * Hook for subclasses to set a default failure drawable.
     */
    protected void setupFailureResId(Context context)
    {
    }

	/**
	 * Sets the HTTP URL for the image to display.
	 *
	 * @param url HTTP URL of the image to be displayed.
	 */
	public void loadUrl(String url)
	{
        Log.d(TAG, "url to load: " + url);
        // The same url only reshows the image child, with no new request. A different url first
        // unregisters the old one, which cancels its download if this view was the last listener.
        if (mUrl != null)
        {
            if (url != null && mUrl.contentEquals(url))
            {
                setDisplayedChild(IMAGE);
                Log.d(TAG, String.format("Requested url %s is same as the actual url, nothing to do...", url));
                return;
            }

            PictureManager.removeListener(mUrl, this);
        }

        mUrl = url;
        mPreviewUrl = null;

        // The placeholder stays for a null or blank url, for which no request is made.
        showNoImage();

        if (url != null && !url.trim().contentEquals(""))
        {
            // On a cache hit, getImage has already delivered the bitmap through onFinish before
            // returning.
            Bitmap bmp = PictureManager.getImage(getContext(), url, this);
            if (bmp != null)
            {
                showBitmap(bmp);
            }
        }
	}

	/**
	 * Supplies a preview image to show until the original one is downloaded.
	 *
	 * @param pictureUrl Url for the original image
	 * @param previewUrl Url for the preview image
	 */
	public void loadUrl(String pictureUrl, String previewUrl)
	{
	    // As in loadUrl(url), the url shown before is unregistered, so its download can't
	    // overwrite this picture, and so is its preview.
	    PictureManager.removeListener(mUrl, this);
	    mUrl = pictureUrl;
	    mPreviewUrl = null;

	    // A preview is used only if it is already in memory. Setting mPreviewUrl makes onStart
	    // leave it on screen instead of switching to the spinner.
	    if (previewUrl != null)
	    {
	        Bitmap bmp = PictureManager.optImage(previewUrl);

	        if (bmp != null)
	        {
	            mPreviewUrl = previewUrl;
	            showBitmap(bmp);
	        }
	    }

        // pictureUrl must be non-blank, or getImage throws InvalidParameterException.
        Bitmap bmp = PictureManager.getImage(getContext(), pictureUrl, this);
        if (bmp != null)
        {
            showBitmap(bmp);
        }
        else
        {
            // The spinner is shown directly rather than through setDisplayedChild(SPINNER), which
            // would hide the image and any preview under it.
            mSpinner.setVisibility(View.VISIBLE);
        }
	}

	public void showProgressBar()
	{
		setDisplayedChild(PROGRESS_BAR);
	}

	public void showBitmap(Bitmap bmp)
	{
	    // Unlike the Uri and resource overloads, this keeps mUrl and its listener registration.
	    setDisplayedChild(IMAGE);
		mImageView.setImageBitmap(bmp);
	}

	/**
	 * Clears the actual view and displays the image from the {@link Uri}.
	 * @param uri Uri to display in the view.
	 */
	public void showBitmap(Uri uri)
	{
        setDisplayedChild(IMAGE);
		reset();
		mImageView.setImageURI(uri);
	}

	public void showDrawable(int resId)
	{
		setDisplayedChild(IMAGE);
		reset();
		mImageView.setImageResource(resId);
	}

	public void showNoImage()
	{
		showNoImage(false);
	}

	public void showNoImage(boolean erasePrevious)
	{
	    setDisplayedChild(IMAGE);

	    // loadUrl calls this with false. reset() would clear the mUrl it has just set and break
	    // the same-url check.
	    if (erasePrevious)
        {
            reset();
        }
	    mImageView.setImageDrawable(getNoImageDrawable());
	}

	private void reset()
	{
		// May cancel the download for mUrl if this view was its last listener. A null mUrl is
		// ignored.
		PictureManager.removeListener(mUrl, this);
		mUrl = null;
	}

	public void showErrorImage()
	{
		setDisplayedChild(IMAGE);
		// reset() clears mUrl, so calling loadUrl again with the failed url starts a new request.
		reset();
		mImageView.setImageDrawable(getFailureDrawable());
	}

    public void setRoundCorners(boolean enabled)
    {
        mImageView.setRoundCorners(enabled);
    }

    public boolean getRoundCorners()
    {
        return mImageView.hasRoundCorners();
    }

    public void setAlpha(int alpha)
    {
        mImageView.setAlpha(alpha);
    }

	public void setInset(boolean enabled)
	{
	    mImageView.setInset(enabled);
	}

	public boolean getInset()
	{
	    return mImageView.isInset();
	}

	private Drawable getNoImageDrawable()
	{
		// Without a resource, plain white stands in for "no image" and plain red for failure.
		return (mNoImageResId == 0) ? new ColorDrawable(Color.WHITE) :
		    getContext().getResources().getDrawable(mNoImageResId);
	}

    private Drawable getFailureDrawable()
    {
        return (mFailrureResId == 0) ? new ColorDrawable(Color.RED) :
            getContext().getResources().getDrawable(mFailrureResId);
    }

	/**********************************************************************************************
	 * @see com.zalravio.wilda.picture.IDownloadListener#onStart(com.zalravio.wilda.picture.PictureDownloader)
	 **********************************************************************************************/
	@Override
	public void onStart(PictureDownloader dwnldr)
	{
	    // While a preview is shown, the spinner stays hidden and the external listener is not told
	    // of the start.
	    if (mPreviewUrl == null)
	    {
	        setDisplayedChild(SPINNER);
	        if (mDownloadListener != null)
	        {
	            mDownloadListener.onStart(dwnldr);
	        }
	    }
	}

    protected void setDisplayedChild(int view)
    {
        switch (view)
        {
        case IMAGE:
            mProgressBar.setVisibility(View.INVISIBLE);
            mSpinner.setVisibility(View.INVISIBLE);
            mImageView.setVisibility(View.VISIBLE);
            break;
        case PROGRESS_BAR:
            mProgressBar.setVisibility(View.VISIBLE);
            mSpinner.setVisibility(View.INVISIBLE);
            mImageView.setVisibility(View.VISIBLE);
            break;
        case SPINNER:
            mProgressBar.setVisibility(View.INVISIBLE);
            mSpinner.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.INVISIBLE);
            break;
        }
    }

	/**********************************************************************************************
	 * @see com.zalravio.wilda.picture.IDownloadListener#onFailure(com.zalravio.wilda.picture.PictureDownloader)
	 **********************************************************************************************/
	@Override
	public void onFailure(PictureDownloader dwnldr)
	{
		showErrorImage();
        if (mDownloadListener != null)
        {
            mDownloadListener.onFailure(dwnldr);
        }
	}

	@Override
	public void onFinish(PictureDownloader dwnldr, Bitmap bmp)
	{
		// OUTOFMEMORY is a sentinel compared by identity, not a real picture.
		if (bmp == PictureDownloader.OUTOFMEMORY)
		{
		    final Context ctx = getContext();

            String outOfMemory = "There is not enough memory available to run this activity.";
            // Looked up by name so that the string resource is optional. The English text is the
            // fallback.
            int res = ctx.getResources().getIdentifier("string/str_outOfMemory", null, ctx.getPackageName());
            if (res != 0)
            {
                outOfMemory = ctx.getResources().getString(res);
            }

		    // Clear the cache of pictures
		    PictureManager.clearCache();
            // The in-memory picture cache is emptied before the dialog is shown.
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage(outOfMemory)
                .setCancelable(true)
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    // Pressing the button finishes the host with RESULT_CANCELED only when the
                    // context is an Activity. Otherwise the dialog is just dismissed.
                    if (ctx instanceof Activity)
                    {
                        Activity act = (Activity)ctx;
                        act.setResult(Activity.RESULT_CANCELED, act.getIntent());
                        act.finish();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
		}
		else
		{
			showBitmap(bmp);
			if (mDownloadListener != null)
			{
			    mDownloadListener.onFinish(dwnldr, bmp);
			}
		}
	}

	public String getUrl()
	{
		return mUrl;
	}

	public void showSpinner()
	{
	    setDisplayedChild(SPINNER);
	}

	public InsetPictureView getInsetPictureView()
	{
	    return mImageView;
	}
}
