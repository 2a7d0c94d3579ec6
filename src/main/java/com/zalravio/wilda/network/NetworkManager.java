package com.zalravio.wilda.network;

import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.zip.CRC32;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Executes network requests with a shared cookie store
 * 
 * Sending HTTP request blocks the calling thread.
 * 
 * 
 * 
 */
public class NetworkManager {
	
	/**
	 * Turns on logging of requests and cookies, which carry form values and session cookies: off
	 * unless a debug build sets it.
	 */
	public static boolean DEBUG = false;
	
	/**
	 * Shared by all requests in the process. Each call makes a new client, so cookies carry over
	 * only through this store and the context below.
	 */
	private static final CookieStore cookieStore = new BasicCookieStore();
	private static final HttpContext localContext = new BasicHttpContext();
	private static final String TAG = "WildANetworkManager";
	/**
	 * Static fields initialise in textual order, so the store and context already exist here. The
	 * store is cleared and bound before any request.
	 */
	private static final StaticConstructor c = new StaticConstructor();


	/**
	 * Send single network request
	 * 
	 * @param request
	 * @return received response
	 * @throws RequestException
	 */
	public static Response execute(Request request) throws RequestException {
		// A new client per call; session state lives only in localContext.
		HttpClient httpclient = new DefaultHttpClient();
		HttpRequestBase httpr = request.toHttpRequest();
		httpclient.getParams()
				.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
		Response response = null;
		
		try {
			logRequest(request);
			HttpResponse r = httpclient.execute(httpr, localContext);
			printCookies();
			// Goes through the cache only when createCachedRequest was called on the request.
			if (!request.isCachedRequest()) {
				response = new Response(r).fill();
			}
			else {
				response = new CachedResponse(request.getCache(), r).fill();
			}
			
		}
		catch (ClientProtocolException e) {
			// Protocol and I/O failures both map to code 602.
			throw new RequestException(602, e);
		}
		catch (IOException e) {
			throw new RequestException(602, e);
		}
		finally {
			// The response is read in full by then, so the client's connections can be closed.
			httpclient.getConnectionManager().shutdown();
		}

		return response;
	}

	private static void printCookies() {
		if (DEBUG) {
			List<Cookie> cookies = cookieStore.getCookies();
			for (int i = 0; i < cookies.size(); i++) {
				Log.d(TAG, cookies.get(i).toString());
			}
		}
	}

	private static void logRequest(Request request) {
		if (DEBUG) {
			Log.d(TAG, "Request:" + Request.NEW_LINE + request.toString());
		}
	}

	private static String getCRC(String arg) {
		CRC32 checksum = new CRC32();
		checksum.update(arg.getBytes());
		return Long.toHexString(checksum.getValue());
	}

	public static void putCookie(String name, String value, String domain, String path) {
		BasicClientCookie c = new BasicClientCookie(name, value);
		c.setDomain(domain);
		c.setPath(path);
		cookieStore.addCookie(c);
		if (DEBUG) {
			Log.d(TAG, "adding cookie: " + c.toString());
		}
	}

	public static void clearCookies() {
		cookieStore.clear();

	}

	static class StaticConstructor {
		public StaticConstructor() {
			// Clear cookie store.
			NetworkManager.clearCookies();
			
			// Assign cookie store.
			localContext.setAttribute(ClientContext.COOKIE_STORE,
					NetworkManager.cookieStore);
		} // constructor
	} // static inner class

}
