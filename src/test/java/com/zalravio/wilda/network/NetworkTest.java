/*
 * Robolectric tests of the library's network layer against a JDK HttpServer that the test starts
 * on a free local port before each test and stops after it. The handler answers by path: /login
 * sets a session cookie, /whoami echoes the Cookie header, /unchanged gives a 304 with no body,
 * /echo returns the request body, and anything else gives 404. mHits counts every request, which
 * lets the cache test prove that no second request was made.
 */
package com.zalravio.wilda.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.controller.IAsyncController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The library's requests against a small HTTP server of the test's own, on a free local port, and
 * the background jobs that run them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkTest {
	/**
	 * A new server is created before each test and stopped after it.
	 */
	private HttpServer mServer;
	private String mUrl;
	private final AtomicInteger mHits = new AtomicInteger();

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port; the real one is read back into mUrl.
		mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Every request is counted first, whatever its path.
		mServer.createContext("/", exchange -> {
			mHits.incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/login")) {
				exchange.getResponseHeaders().add("Set-Cookie", "session=s42; Path=/");
				answer(exchange, 200, "welcome");
			} else if (path.equals("/whoami")) {
				// String.valueOf turns a missing Cookie header into the text "null", so the check
				// below fails instead of throwing.
				answer(exchange, 200, String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
			} else if (path.equals("/unchanged")) {
				// A length of -1 tells HttpServer that there is no body; closing the exchange ends
				// the response.
				exchange.sendResponseHeaders(304, -1);
				exchange.close();
			} else if (path.equals("/echo")) {
				answer(exchange, 200, new String(readAll(exchange.getRequestBody()), "UTF-8"));
			} else {
				answer(exchange, 404, "No such song");
			}
		});
		mServer.start();
		mUrl = "http://localhost:" + mServer.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		// A delay of 0 closes the server at once, freeing its port.
		mServer.stop(0);
	}

	@Test
	public void getReadsTheBodyAndSendsTheServersCookieBack() throws Exception {
		assertEquals("welcome", NetworkManager.execute(new Request(mUrl + "login")).getBody());
		// The second request carries the cookie the first one received, so the library keeps
		// cookies between requests.
		assertTrue(NetworkManager.execute(new Request(mUrl + "whoami")).getBody().contains("session=s42"));
	}

	@Test
	public void anErrorAnswerBecomesARequestExceptionWithTheServersReason() {
		try {
			// The 404 answer's body "No such song" must come back as the exception's reason.
			NetworkManager.execute(new Request(mUrl + "songs/7"));
			fail("a 404 was taken as an answer");
		} catch (RequestException e) {
			assertEquals(404, e.getCode());
			assertEquals("No such song", e.getReason());
		}
		// An answer with no body, too.
		try {
			NetworkManager.execute(new Request(mUrl + "unchanged"));
			fail("a 304 was taken as an answer");
		} catch (RequestException e) {
			assertEquals(304, e.getCode());
		}
	}

	@Test
	public void aJobWhoseSetUpFailsIsNotRun() throws Exception {
		final List<String> calls = new CopyOnWriteArrayList<String>();
		// onPreExecute throws, so doInBackground and onBackgroundJobComplete must never run, while
		// onFailure and onPostExecute must.
		new AsyncManager<Void, Void>(new IAsyncController<Void, Void>() {
			public void onPreExecute() throws RequestException {
				throw new RequestException(602, "offline");
			}
			public Void doInBackground(Void... params) {
				calls.add("run");
				return null;
			}
			public void onBackgroundJobComplete(Void result) {
				calls.add("complete");
			}
			public void onFailure(RequestException e) {
				calls.add("failure");
			}
			public void onPostExecute() {
				calls.add("close");
			}
		}).execute();
		// Roughly 200 ms of sleeps with the main looper idled on each round gives any wrongly
		// started job time to show up in calls.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("failure", "close"), calls);
	}

	@Test
	public void formAndMultipartPostsSendTheirFields() throws Exception {
		EncodedFormPostRequest form = new EncodedFormPostRequest(mUrl + "echo");
		form.addPostEntity("email", "a@b.c");
		// The "@" is percent-encoded as %40 in the form body.
		assertEquals("email=a%40b.c", NetworkManager.execute(form).getBody());
		// The form's values stay out of the system log.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("a@b.c")));

		// A one-element array lets the anonymous listener store the last byte count it was given.
		final long[] written = new long[1];
		MultipartPostRequest multipart = new MultipartPostRequest(mUrl + "echo",
				new CountingMultipartEntity.IProgressListener() {
					@Override
					public void transferred(long num) {
						written[0] = num;
					}
				});
		multipart.addPostEntity("title", "Ciel");
		String body = NetworkManager.execute(multipart).getBody();
		assertTrue(body.startsWith("--" + multipart.getBoundary()));
		assertTrue(body.contains("name=\"title\"") && body.contains("Ciel"));
		// The last count reported equals the body's UTF-8 length, since /echo sends back exactly
		// the bytes that were written.
		assertEquals(body.getBytes("UTF-8").length, written[0]);
	}

	@Test
	public void aCachedRequestIsReadBackFromItsCache() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Request request = new Request(mUrl + "login");
		// Before any fetch the cache has no text, and creating the cached request does not itself
		// call the server.
		assertNull(request.createCachedRequest(app).getText());
		assertEquals("welcome", NetworkManager.execute(request).getBody());

		// A new Request for the same URL finds the data that the earlier execute stored.
		RequestCache cache = new Request(mUrl + "login").createCachedRequest(app);
		assertTrue(cache.isDataCached());
		assertEquals("welcome", cache.getText());
		// Only the single execute reached the server; reading the cache did not.
		assertEquals(1, mHits.get());
		// Reading the cache, as text or as a picture, leaves none of its files open.
		cache.getBitmap();
		Path dir = app.getCacheDir().toPath().toRealPath();
		// On Linux each entry of /proc/self/fd is a symbolic link to a file this process has open.
		try (Stream<Path> open = Files.list(Paths.get("/proc/self/fd"))) {
			// The cache directory is resolved to its real path so that it compares equal to the
			// link targets.
			assertFalse(open.map(NetworkTest::target).anyMatch(file -> file.startsWith(dir)));
		}
	}

	/** The file an open descriptor of this process stands for; nothing once it is closed. */
	private static Path target(Path fd) {
		try {
			return Files.readSymbolicLink(fd);
		} catch (IOException e) {
			return Paths.get("");
		}
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	/**
	 * Copies the stream into memory in 4096-byte chunks until read returns -1.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
