/*
 * Robolectric tests of PictureView and PictureManager against a JDK HttpServer on a free local
 * port that serves one 3×2 PNG at /cover.png and a 404 with no body for every other path. mHits
 * counts requests, so a picture taken from the memory cache can be told apart from a new download.
 * Downloads run on background threads and post their results to the main looper, which the local
 * waitFor idles.
 */
package com.zalravio.wilda.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Pictures fetched from a local server into PictureViews, through PictureManager's memory cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PictureViewTest {
	private HttpServer mServer;
	private String mUrl;
	private final AtomicInteger mHits = new AtomicInteger();

	@Before
	public void startServer() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// ImageIO encodes a 3×2 image, so the decoded bitmap's size shows it is the served
		// picture.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] bytes = png.toByteArray();
		mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		mServer.createContext("/", exchange -> {
			mHits.incrementAndGet();
			boolean found = exchange.getRequestURI().getPath().equals("/cover.png");
			exchange.getResponseHeaders().add("Content-Type", found ? "image/png" : "text/plain");
			// A found picture is sent with its length; any other path gets a 404 with -1, meaning
			// no body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
			OutputStream os = exchange.getResponseBody();
			if (found) {
				os.write(bytes);
			}
			os.close();
		});
		mServer.start();
		mUrl = "http://localhost:" + mServer.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	@Test
	public void aPictureIsDownloadedOnceThenTakenFromTheCache() {
		Application app = RuntimeEnvironment.getApplication();
		String url = mUrl + "cover.png";
		final PictureView first = new PictureView(app, null);
		first.loadUrl(url);
		// The view's drawable becomes a BitmapDrawable only once the download has finished.
		waitFor(() -> first.getInsetPictureView().getDrawable() instanceof BitmapDrawable);
		Bitmap bmp = ((BitmapDrawable) first.getInsetPictureView().getDrawable()).getBitmap();
		assertEquals(3, bmp.getWidth());
		assertEquals(2, bmp.getHeight());

		PictureView second = new PictureView(app, null);
		second.loadUrl(url);
		// There is no wait here: the second view gets the very same Bitmap at once from
		// PictureManager's memory cache.
		assertSame(bmp, ((BitmapDrawable) second.getInsetPictureView().getDrawable()).getBitmap());
		// One request in all, the first view's download.
		assertEquals(1, mHits.get());

		// Given another picture while its first is still on the way, a view keeps the second.
		second.loadUrl(mUrl + "nothing.png", null);
		second.loadUrl(url, null);
		final long later = System.currentTimeMillis() + 300;
		// For 300 ms the looper keeps running, so the failure of nothing.png is delivered in that
		// time.
		waitFor(() -> System.currentTimeMillis() > later);
		// The failure of the earlier URL must not replace the cover the view was given after it.
		assertSame(bmp, ((BitmapDrawable) second.getInsetPictureView().getDrawable()).getBitmap());
	}

	@Test
	public void aMissingPictureShowsTheErrorPicture() {
		final PictureView view = new PictureView(RuntimeEnvironment.getApplication(), null);
		view.loadUrl(mUrl + "nothing.png");
		waitFor(() -> {
			Drawable d = view.getInsetPictureView().getDrawable();
			// The error picture shows as a red ColorDrawable.
			return d instanceof ColorDrawable && ((ColorDrawable) d).getColor() == Color.RED;
		});

		// A listener that tries again on failure is told of the second failure too.
		final AtomicInteger failures = new AtomicInteger();
		final String url = mUrl + "nothing.png";
		// This listener starts a second request for the same missing URL from inside its own
		// onFailure.
		PictureManager.getImage(view.getContext(), url, new IDownloadListener() {
			public void onStart(PictureDownloader dwnldr) {
			}
			public void onFinish(PictureDownloader dwnldr, Bitmap bmp) {
			}
			public void onFailure(PictureDownloader dwnldr) {
				if (failures.incrementAndGet() == 1) {
					PictureManager.getImage(view.getContext(), url, this);
				}
			}
		});
		// A count of 2 shows that the request started from inside the failure callback was run and
		// reported too.
		waitFor(() -> failures.get() == 2);
	}

	/**
	 * The download runs on a background thread; its result comes through the main looper.
	 */
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Reaching the deadline ends the loop, and this assertion then fails the test.
		assertTrue(condition.getAsBoolean());
	}
}
