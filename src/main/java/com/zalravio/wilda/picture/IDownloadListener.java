/*
 * Per-download callbacks; each one passes its PictureDownloader, so one listener can tell several
 * downloads apart.
 */
package com.zalravio.wilda.picture;

import android.graphics.Bitmap;

/**
 * Hears the progress of one PictureDownloader.
 */
public interface IDownloadListener {
	void onStart(PictureDownloader downloader);

	void onFinish(PictureDownloader downloader, Bitmap bitmap);

	void onFailure(PictureDownloader downloader);
}
