package com.zalravio.wilda.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * Represents a HttpResponse retrieved from a server.
 */
public class Response
{
    /**
     * Number of chars read per step when the body is text.
     */
    private static final int BUFFER_SIZE = 2048;
    private static final String TAG = "WildAResponse";

    /**
     * Low level {@link HttpResponse} object.
     */
    protected HttpResponse mResponse;

    /**
     * {@link HttpResponse} body as a {@link String}.
     */
    protected String mBody;

    /**
     * {@link HttpResponse} body as a {@link Bitmap}.
     */
    protected Bitmap mBitmap;

    /**
     * Constructs a new Response object with the {@link HttpResponse} passed
     * as a parameter.
     *
     * @param response Low level http response.
     * @throws RequestException
     */
    public Response(HttpResponse response) throws RequestException
    {
        mResponse = null;
        mBody = null;
        mBitmap = null;

        this.mResponse = response;
    }

    /**
     * Finishes the response flow and throws an exception when the http response code
     * is different to 2xx.
     *
     * @return The current {@link Response} object with the response body and low level
     *         {@link HttpResponse} object.
     * @throws RequestException Exception if an error occurred processing the http response.
     */
    public Response fill() throws RequestException
    {
        // The body must be downloaded before the status check and the log, so that both can
        // include getBody().
        download();

        logResponse();

        StatusLine statusLine = mResponse.getStatusLine();

        // Anything outside 200-299 throws, e.g. 304 / 100 = 3 and 404 / 100 = 4. For image
        // responses the exception carries a null body, because only mBitmap was filled.
        if (mResponse.getStatusLine().getStatusCode() / 100 != 2)
        {
            RequestException e = new RequestException(statusLine, getBody());
            throw e;
        }

        return this;
    }

    /**
     * Downloads the {@link HttpResponse} body, as a {@link Bitmap} into {@link #mBitmap}
     * when the content type is an image, otherwise as a {@link String} into {@link #mBody}.
     * @throws RequestException
     */
    protected void download() throws RequestException
    {
        HttpEntity entity = mResponse.getEntity();
        // A 204 or 304 answer has no entity, and so no body.
        if (entity == null)
            return;
        // The stream is closed on every path, a failed read included.
        try (InputStream in = entity.getContent())
        {
            // Substring match on the lowercased type, so "image/png" and "Image/JPEG" both decode
            // as bitmaps. A missing Content-Type header falls back to text. Exactly one of mBitmap
            // and mBody is set.
            if (entity.getContentType() != null &&
                entity.getContentType().getValue().toLowerCase().contains("image"))
            {
                mBitmap = downloadBitmap(in);
            }
            else
            {
                mBody = downloadText(in);
            }
        }
        catch (IOException e)
        {
            // Transport failures use code 600, outside the HTTP range, so callers can tell them
            // apart from server statuses.
            throw new RequestException(600, "Error during downloading data from server");
        }
    }

    protected String downloadText(InputStream in) throws IOException
    {
        String str = "";

        InputStreamReader isr = new InputStreamReader(in);
        char[] inputBuffer = new char[BUFFER_SIZE];
        int charRead;
        String readString;

        // Reading stops when read returns 0 or -1. Text is decoded with the platform default
        // charset.
        while ((charRead = isr.read(inputBuffer)) > 0)
        {
            readString = String.copyValueOf(inputBuffer, 0, charRead);
            str += readString;
            inputBuffer = new char[BUFFER_SIZE];
        }
        return str;
    }

    protected Bitmap downloadBitmap(InputStream is) throws IOException
    {
        // BitmapFactory returns null when the data cannot be decoded, so mBitmap may be null for
        // an image response.
        return BitmapFactory.decodeStream(is);
    }

    /**
     * Gets the {@link HttpResponse} body as a {@link String}.
     *
     * @return The response body as a {@link String}.
     */
    public String getBody()
    {
        return mBody;
    }

    /**
     * Gets the header value from the first header with the given name.
     *
     * @param name Header name to retrieve.
     * @return The header value, null if the header is not found.
     */
    public String getHeader(String name)
    {
        Header[] headers = mResponse.getHeaders(name);
        // If the header repeats, only the first occurrence is returned.
        return headers.length > 0 ? headers[0].getValue() : null;
    }

    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    /**
     * Writes out the HTTP response information as a {@link Log} message if the debug flag is enabled.
     */
    private void logResponse()
    {
        // The body is logged only when NetworkManager.DEBUG is set. For image responses it logs as
        // null.
        if (NetworkManager.DEBUG)
        {
            StatusLine statusLine = mResponse.getStatusLine();

            String newline = "\n-- ";
            Log.d(TAG, "Response:" + newline +
                String.format("%s %d %s",
                    mResponse.getProtocolVersion(),
                    statusLine.getStatusCode(),
                    statusLine.getReasonPhrase())
                    + newline + getBody());
        }
    }
}
