/*
 * Keeps a process-wide registry of picture downloads keyed by url, so a url has at most one
 * running download and any number of waiting listeners. getImage answers from the in-memory cache,
 * or registers the caller and starts or joins a download. Each download reports to the single
 * PictureListener, which caches the bitmap, removes the downloader and passes each event to the
 * url's listeners through callMethod. Listeners, downloaders and cache each have their own lock;
 * removeListener takes the listener lock and then the downloader lock, and cancels the download
 * once no listener is left.
 */
package com.zalravio.wilda.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.zalravio.wilda.controller.AsyncManager;

import java.lang.ref.SoftReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Handles asynchronous downloads for pictures.
 * It manages a list of all the current download so it doesn't start two downloads
 * for the same picture. It will keep and call the listeners for any of the downloads
 * already started.
 */
public class PictureManager
{
	private static final String TAG = "WildAPictureManager";

	private static final int METHOD_START = 1;
	private static final int METHOD_FINISH = 2;
	private static final int METHOD_FAILURE = 3;

    /**
     * Keys are held weakly, so an entry can disappear once its url string is not referenced
     * anywhere else; getImage then downloads it again.
     */
    private static final Map<String, Bitmap> mCache = new WeakHashMap<String, Bitmap>();
    /**
     * Listeners are held through soft references, so a listener that is otherwise unreachable can
     * be collected while still registered; callMethod skips cleared references.
     */
    private static final Map<String,List<SoftReference<IDownloadListener>>> mListeners =
        new Hashtable<String, List<SoftReference<IDownloadListener>>>();
    private static final Map<String,AsyncManager<Void,Bitmap>> mDownloaders =
        new Hashtable<String, AsyncManager<Void,Bitmap>>();
    private static final PictureListener mLocalListener = new PictureListener();

    private static final Lock mLockListeners = new ReentrantLock();
    private static final Lock mLockDownloaders = new ReentrantLock();
    private static final Lock mLockCache = new ReentrantLock();

	public static Bitmap getImage(Context context, String url, IDownloadListener listener)
	{
	    if (url == null || url.trim().contentEquals(""))
	    {
	        throw new InvalidParameterException("Url cannot be empty!");
	    }

	    Bitmap bmp = mCache.get(url);

	    if (bmp == null)
	    {
	        if (listener != null)
	        {
	            // Add to listener list
	            addListener(url, listener);
	        }

	        PictureDownloader joined = null;
	        // Make sure nobody is modifying the downloader list
	        mLockDownloaders.lock();
	        try
	        {
	            AsyncManager<Void, Bitmap> mngr = mDownloaders.get(url);

	            // A cancelled manager left in the map is replaced by a fresh download rather than
	            // joined.
	            if (mngr == null || mngr.isCancelled())
	            {
	                PictureDownloader dwnldr = new PictureDownloader(mLocalListener, url);
	                AsyncManager<Void, Bitmap> newMngr = new AsyncManager<Void, Bitmap>(dwnldr);
	                mDownloaders.put(url, newMngr);
	                newMngr.execute(new Void[0]);
	            }
	            else
	            {
	                joined = (PictureDownloader) mngr.getWorker();
	            }
	        }
	        finally
	        {
	            mLockDownloaders.unlock();
	        }

	        if (joined != null && listener != null)
	        {
	            // A listener joining a running download gets onStart directly, because the shared
	            // start callback may already have fired. It is called without the downloader lock,
	            // since the listener may take the listener lock (removeListener).
	            listener.onStart(joined);
	        }
	    }
	    else if (listener != null)
	    {
	        // On a cache hit the listener's onFinish runs synchronously with a null downloader
	        // before the bitmap is returned, and nothing is registered.
	        listener.onFinish(null, bmp);
	    }

	    return bmp;
	}

	public static Bitmap optImage(String previewUrl)
	{
	    // Reads only the memory cache; it never starts a download or registers a listener.
	    return mCache.get(previewUrl);
	}

	public static void addListener(String url, IDownloadListener listener)
	{
	    mLockListeners.lock();
	    Log.v(TAG, "->addListener");
	    try
	    {
	        List<SoftReference<IDownloadListener>> listeners = mListeners.get(url);
	        if (listeners == null)
	        {
	            listeners = new ArrayList<SoftReference<IDownloadListener>>();
	            mListeners.put(url, listeners);
	        }

	        // The same listener added twice is held twice and so is notified twice; each
	        // removeListener call takes out one entry.
	        listeners.add(new SoftReference<IDownloadListener>(listener));
	    }
	    finally
	    {
	        Log.v(TAG, "<-addListener");
	        mLockListeners.unlock();
	    }
	}

	public static void removeListener(String url, IDownloadListener listener)
	{
	    if (url == null)
	    {
	        return;
	    }

	    mLockListeners.lock();
	    Log.v(TAG, "->removeListener");
	    try
	    {
	        List<SoftReference<IDownloadListener>> listeners = mListeners.get(url);

	        if (listeners != null)
	        {
	            // Matching is by identity and only the first match is removed. The loop breaks
	            // right after the removal, so the for-each iterator never advances over the
	            // changed list.
	            for (SoftReference<IDownloadListener> listenerRef : listeners)
	            {
	                if (listenerRef.get() == listener)
	                {
	                    listeners.remove(listenerRef);
	                    break;
	                }
	            }

	            // When the last listener leaves, the download is cancelled while the listener lock
	            // is still held; the emptied list stays in the map.
	            if (listeners.size() == 0)
	            {
	                cancelDownload(url);
	            }
	        }
	    }
	    finally
	    {
	        Log.v(TAG, "<-removeListener");
	        mLockListeners.unlock();
	    }
	}

	private static void removeDownloader(String url)
	{
	    mLockDownloaders.lock();
	    try
	    {
	        mDownloaders.remove(url);
	    }
	    finally
	    {
	        mLockDownloaders.unlock();
	    }
	}

	private static void cancelDownload(String url)
	{
	    mLockDownloaders.lock();
	    try
	    {
	        AsyncManager<Void, Bitmap> mngr = mDownloaders.get(url);
	        if (mngr != null)
	        {
	            mngr.cancel(true);
	            mDownloaders.remove(url);
	        }
	    }
	    finally
	    {
	        mLockDownloaders.unlock();
	    }
	}

	/**
	 * Given a HTTP URL it will generate a suitable name for saving the picture on disk.
	 *
	 * @param url Web url for the picture.
	 * @return String with the name of the picture on disk.
	 */
	private static String getPictureName(String url)
	{
	    return (UUID.randomUUID().toString() + ".jpg");
	}

	private static void callMethod(PictureDownloader dwnldr, int method, Bitmap param)
	{
	    // The lock is held across every listener call. Because it is reentrant, a listener on the
	    // same thread can call addListener or removeListener, while other threads wait until all
	    // listeners have been called.
	    mLockListeners.lock();
	    Log.v(TAG, "->callMethod(" + String.valueOf(method) + ")");
	    try
	    {
	        List<SoftReference<IDownloadListener>> listeners = mListeners.get(dwnldr.getUrl());
	        if (listeners == null)
	        {
	            return;
	        }

	        // Clear up the listeners before calling the methods in case recursive call to getImage is performed
	        if (method == METHOD_FAILURE || method == METHOD_FINISH)
	        {
	            // Dropping the list on finish or failure means a listener that calls getImage
	            // again registers in a new list; on start the list stays in place for the later
	            // callbacks.
	            mListeners.remove(dwnldr.getUrl());
	        }

	        // Call the listeners
	        for (SoftReference<IDownloadListener> listenerRef : listeners)
	        {
	            IDownloadListener listener = listenerRef.get();

	            if (listener != null)
	            {
	                switch (method)
	                {
	                case METHOD_START:
	                    listener.onStart(dwnldr);
	                    break;
	                case METHOD_FINISH:
	                    listener.onFinish(dwnldr, param);
	                    break;
	                case METHOD_FAILURE:
	                    listener.onFailure(dwnldr);
	                    break;
	                default:
	                    Log.e(TAG, String.format("Unknown method to call %d", method));
	                    break;
	                }
	            }
	        }
	    }
	    finally
	    {
	        Log.v(TAG, "<-callMethod");
	        mLockListeners.unlock();
	    }
	}

	public static String getFileNameFromUrl(String url)
	{
	    return url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
	}

    public static void clearCache()
    {
        mCache.clear();
    }

    /**
     * Removes a bitmap when either side exceeds its limit: with limits 640 and 640, an 800 by 600
     * bitmap goes because 800 > 640, and a 640 by 640 one stays.
     */
    public static void clearCacheBigImages(int maxWidth, int maxHeight)
    {
        mLockCache.lock();
        try
        {
            Iterator<Map.Entry<String, Bitmap>> iterator = mCache.entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry<String, Bitmap> entry = iterator.next();
                Bitmap bmp = entry.getValue();

                if (bmp.getWidth() > maxWidth || bmp.getHeight() > maxHeight)
                {
                    iterator.remove();
                }
            }
        }
        finally
        {
            mLockCache.unlock();
        }
    }

	/**
	 * Receives every downloader's callbacks and turns them into cache updates and listener
	 * notifications.
	 */
	static class PictureListener implements IDownloadListener
	{
        @Override
        public void onStart(PictureDownloader dwnldr)
        {
            callMethod(dwnldr, METHOD_START, null);
        }

        @Override
        public void onFailure(PictureDownloader dwnldr)
        {
            // Dropped first, so a listener retrying getImage from onFailure starts a new download
            // instead of joining this finished one.
            removeDownloader(dwnldr.getUrl());

            callMethod(dwnldr, METHOD_FAILURE, null);
        }

        @Override
        public void onFinish(PictureDownloader dwnldr, Bitmap bmp)
        {
            mLockCache.lock();
            try
            {
                // The bitmap is cached before listeners hear of it, so a listener that calls
                // getImage for the same url from onFinish gets the cached bitmap instead of
                // starting a download.
                mCache.put(dwnldr.getUrl(), bmp);
            }
            finally
            {
                mLockCache.unlock();
            }
            callMethod(dwnldr, METHOD_FINISH, bmp);

            // The downloader is dropped only after the listeners are notified; a getImage call in
            // between is answered from the cache as long as the entry is still there.
            removeDownloader(dwnldr.getUrl());
        }
	}
}
