package com.zalravio.wilda.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * File-backed cache holding a single entry. The file is named by cacheName inside the cache
 * directory of the context passed in.
 */
public final class RequestCache
{
    private static final String TAG = "MEETBaseCache";
    /**
     * An entry stays fresh for 7,200,000 ms, which is two hours after the file was last modified.
     */
    private static final long EXPIRE_TIME = 7200000;

    private final Context mContext;
    private final String mCacheName;

    protected RequestCache(Context ctx, String cacheName)
    {
        // Only the application context is kept, so a cache object outlives no activity it was
        // built from.
        this.mContext = ctx.getApplicationContext();
        this.mCacheName = ctx.getCacheDir() + "/" + cacheName;
    }

    /**
     * Retrieves if the requested data has been cached and it hasn't expired.
     *
     * @return True if the data is cached, otherwise False.
     */
    public boolean isDataCached()
    {
        boolean result = false;

        File file = new File(mCacheName);

        if (file != null)
        {
            Date now  = new Date();
            // A missing file reports a lastModified of 0. Its expiry then falls two hours after
            // the epoch, so it counts as not cached.
            Date modify = new Date(file.lastModified() + EXPIRE_TIME);

            result = now.before(modify);
        }

        return result;
    }

    /**
     * Gets the cached content as a {@link String}.
     *
     * @return The cached content, otherwise null.
     */
    public String getText()
    {
        // Returns null when the file is absent or expired, and "" for an empty file. On a read
        // error, the text read up to that point is returned.
        String str = null;

        File file = new File(mCacheName);

        if (file != null && isDataCached())
        {
            str = "";
            try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file)))
            {
                char[] inputBuffer = new char[1024];
                int charRead;
                String readString;

                // Characters are decoded with the platform default charset, 1024 at a time.
                while ((charRead = isr.read(inputBuffer)) > 0)
                {
                    readString = String.copyValueOf(inputBuffer, 0, charRead);
                    str += readString;
                    inputBuffer = new char[1024];
                }
            }
            catch (FileNotFoundException e)
            {
                Log.w(TAG, e);
            }
            catch (IOException e)
            {
                Log.w(TAG, e);
            }
        }

        return str;
    }

    /**
     * Gets the cached content as a {@link Bitmap}.
     *
     * @return The cached content, otherwise null.
     */
    public Bitmap getBitmap()
    {
        Bitmap bm = null;

        File file = new File(mCacheName);

        if (file != null && isDataCached())
        {
            try (InputStream isr = new FileInputStream(file))
            {
                bm = BitmapFactory.decodeStream(isr);
            }
            catch (IOException e)
            {
                Log.w(TAG, e);
            }
        }

        return bm;
    }

    /**
     * Replaces any earlier entry, and the write restarts the two-hour window. The stream is read
     * to the end but not closed here. A failed store leaves no entry, since a partial one would
     * read as fresh.
     */
    public void store(InputStream inputStream) throws IOException
    {
        File file = new File(mCacheName);
        try (FileOutputStream fos = new FileOutputStream(file))
        {
            int read = 0;
            byte[] bytes = new byte[1024];

            while((read = inputStream.read(bytes)) != -1)
            {
                fos.write(bytes, 0, read);
            }

            fos.flush();
        }
        catch (IOException e)
        {
            file.delete();
            throw e;
        }
    }

    /**
     * Copies whatever is on disk whether or not it has expired. Throws FileNotFoundException if
     * nothing was ever stored.
     */
    public void copyToFile(File outputFile) throws IOException
    {
        File file = new File(mCacheName);
        try (FileInputStream fis = new FileInputStream(file);
            FileOutputStream fos = new FileOutputStream(outputFile))
        {
            int read = 0;
            byte[] bytes = new byte[1024];

            while((read = fis.read(bytes)) != -1)
            {
                fos.write(bytes, 0, read);
            }

            fos.flush();
        }
    }
}
