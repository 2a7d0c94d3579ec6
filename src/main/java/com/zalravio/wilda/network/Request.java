package com.zalravio.wilda.network;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;

/**
 * Class to represent <p> HTTP Request
 * 
 * stores URL, GET/POST params and headers
 * 
 * 
 */
public class Request {

	public static final String GET = "GET";
	public static final String DELETE = "DELETE";
	
	private String m_url;
	private ArrayList<String> m_params;
	private ArrayList<Header> m_headers;
	private static final String TAG = "WildARequest";
	private RequestCache mCache;
	private String mMethod = GET;
	/**
	 * Separator for toString and logs: a newline followed by "-- ".
	 */
	public static final String NEW_LINE = "\n-- ";

	/**
	 * Constructor of Request
	 * 
	 * @param url
	 *            resource address
	 */
	public Request(String url) {
		m_url = url;
		m_params = new ArrayList<String>();
		m_headers = new ArrayList<Header>();
	}

	/**
	 * Turn list of GET param into URL piece
	 * 
	 * @return
	 */
	private String compileParamsToURL() {
		// The first param gets "?" and the rest "&": [a=1, b=2] gives "?a=1&b=2". An empty list
		// gives "".
		StringBuilder constructedUrl = new StringBuilder();
		String prefix = "?";
		if ((m_params != null) && (m_params.size() > 0)) {
			for (String str : m_params) {
				constructedUrl.append(prefix + str);
				if (prefix.contentEquals("?")) {
					prefix = "&";
				}
			}

		}
		return constructedUrl.toString();
	}
	
	
	public Request updateUrlParam(String key, String value)
	{
		// Removes only the first match and appends the new pair at the end: [a=1, b=2] updated
		// with a=3 becomes [b=2, a=3].
		int i = positionOfKeyInParams(key);
		if (i > -1)
		{
			m_params.remove(i);
		}
		return addUrlParam(key,value);
	}
	
	
	private int positionOfKeyInParams(String key)
	{
		if (m_params != null)
		{
			for(int i = 0; i != m_params.size(); i++)
			{
				String param = m_params.get(i);
				// Matching includes "=", so key "a" does not match "ab=1". Keys are compared
				// unencoded.
				if (param.startsWith(key + "="))
				{
					return i;
				}
			}
		}
		
		return -1;
	}
	
	public boolean containsParam(String key)
	{
		return (this.positionOfKeyInParams(key) > -1);
	}

	/**
	 * Add single GET param
	 * 
	 * Creates sting of key=value pair and appends it to list.
	 * 
	 * @param key
	 * @param value
	 */
	public Request addUrlParam(String key, String value) {
		// Only the value is URL-encoded, using the platform default charset; the key is used as
		// given. A null value gives "key=".
		m_params.add(key + "=" + URLEncoder.encode((value != null ? value : "")));
		return this;
	}

	/**
	 * Add multiple parameters with the same key
	 * 
	 * @param keyBase
	 * @param params
	 */
	public Request addUrlParam(String keyBase, List<String> params) {
		// With more than one value, "[]" is appended unless already there: tags with [x, y] gives
		// tags[]=x&tags[]=y. One value keeps the key; an empty list adds nothing.
		String key = new String(keyBase);
		if (params.size() > 1) {
			if (!keyBase.endsWith("[]")) {
				key = key.concat("[]");
			}
		}
		for (String param : params) {
			addUrlParam(key, param);
		}
		return this;
	}

	/**
	 * Get the full URL including GET params
	 * 
	 * @return
	 */
	public String getUrl() {
		return m_url + compileParamsToURL();
	}

	/**
	 * Add HTTP header
	 * 
	 * @param key
	 * @param value
	 */
	public void addHeader(String key, String value) {
		// Duplicates stay in the list, but fillHeaders uses setHeader, so the last value for a
		// name wins.
		m_headers.add(new BasicHeader(key, value));
	}

	public boolean containsHeader(String key) {
		for (Header h : m_headers) {
			// The name comparison is case-sensitive.
			if (h.getName().contentEquals(key)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Get list of all headers
	 * 
	 * @return
	 */
	public List<Header> getHeaders() {
		return m_headers;
	}

	protected HttpRequestBase fillHeaders(HttpRequestBase post) {
		for (Header h : m_headers) {
			post.setHeader(h);
		}
		return post;
	}

	/**
	 * Return proper HttpRequest
	 * 
	 * Override this method if you need other HTTP request - for example POST
	 * 
	 * @return
	 */
	public HttpRequestBase toHttpRequest() {
		// Only GET and DELETE are built here; subclasses that send a body override this method.
		HttpRequestBase httpr = null;
		if (mMethod.contentEquals(GET)) {
			httpr = new HttpGet(getUrl());
		}
		else if (mMethod.contentEquals(DELETE)) {
			httpr = new HttpDelete(getUrl());
		}
		return this.fillHeaders(httpr);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%s %s", this.getMethod(), this.getUrl()));
		sb.append(NEW_LINE);

		/** Headers */
		for (Header h : m_headers) {
			sb.append(String.format("%s: %s", h.getName(), h.getValue()));
			sb.append(NEW_LINE);
		}
		return sb.toString();
	}

	public String getMethod() {
		return mMethod;
	}

	public void setMethod(String httpMethod) {
		mMethod = httpMethod;
	}

	public String getCacheName() {
		return cachedUrl(this);
	}

	public static String cachedUrl(Request req) {
		String url = req.getUrl();
		url = url.replace("/", "c");
		url = url.replace(":", "a");
		return url;
	}

	/**
	 * Create cache 
	 * 
	 * @return
	 */
	public RequestCache createCachedRequest(Context context) {
		// Named from the URL as it is now; params added later do not change the name.
		mCache = new RequestCache(context, this.getCacheName());
		return mCache;
	}

	/**
	 * NetworkManager checks this to decide whether the response goes through the cache.
	 */
	public boolean isCachedRequest() {
		return (mCache != null);
	}

	public RequestCache getCache() {
		return mCache;
	}
}
