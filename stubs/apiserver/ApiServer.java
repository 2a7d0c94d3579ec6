/*
 * A stand-in for the app's server, which can't be had here. It replaces the remote service that
 * system.API talks to with a small working HTTP server (the JDK's com.sun.net.httpserver) that
 * answers exactly the calls API makes, with the JSON the app's models read. Users, their unlocked
 * songs and favourites, participations and push devices live in memory, seeded at start from
 * data.json beside this file (zones with their place and songs, special operations, share texts,
 * terms); the placeholder pictures and sounds of media/ are served at the server's own address.
 *
 * main serves on port 8642 (or the port given) until killed; ensureStarted() starts it in-process
 * for the tests and the launcher. Both read stubs/apiserver/ from the working directory, so run
 * them from the project's root.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

	private static final int PORT = 8642;
	private static final File DIR = new File("stubs/apiserver");
	private static final File MEDIA = new File(DIR, "media");

	/** The server ensureStarted() runs in this process, if any. */
	private static HttpServer sServer;

	private final JSONObject mData;
	private final Map<String, JSONObject> mSongs = new HashMap<String, JSONObject>();
	private final List<JSONObject> mZones = new ArrayList<JSONObject>();
	private final List<User> mUsers = new ArrayList<User>();
	private final List<JSONObject> mParticipations = new ArrayList<JSONObject>();
	/** Push registrations: a device is kept with or without a signed-in user. */
	private final Set<String> mDevices = new LinkedHashSet<String>();
	private final Random mRandom = new Random();

	/** A wrong input: answered with this HTTP status and the reason as the body. */
	private static class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final int mStatus;

		Failure(int status, String reason) {
			super(reason);
			mStatus = status;
		}
	}

	private static class User {
		String mId, mEmail, mPassword, mFirstName, mLastName, mBirthdate, mOptin = "0",
				mPassport = "0", mFacebookId = "";
		/** Unlocked song ids, in the order of unlocking, each with its favourite flag. */
		final Map<String, Boolean> mSongs = new LinkedHashMap<String, Boolean>();
		final Set<String> mDevices = new LinkedHashSet<String>();

		/** The profile as UserModel reads it. */
		JSONObject infos() throws JSONException {
			return new JSONObject().put("userID", mId).put("email", mEmail).put("firstname", mFirstName)
					.put("lastname", mLastName).put("facebookID", mFacebookId).put("birthdate", mBirthdate)
					.put("optin", mOptin).put("hasvalidpassport", mPassport);
		}
	}

	public static void main(String[] args) throws IOException, JSONException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		create(port).start();
		System.out.println("ApiServer: serving on http://localhost:" + port + "/");
	}

	/**
	 * Starts the server on 8642 in this process, unless something already answers there (another
	 * test's server, or one started by main).
	 */
	public static synchronized void ensureStarted() {
		if (sServer != null) {
			return;
		}
		try {
			new Socket("localhost", PORT).close();
			return;
		} catch (IOException e) {
			// Nothing answers: start one below.
		}
		try {
			final HttpServer server = create(PORT);
			// Started from a daemon thread, so that its dispatcher thread is a daemon too and does
			// not keep the tests' or the launcher's JVM alive.
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			sServer = server;
		} catch (Exception e) {
			throw new IllegalStateException("ApiServer could not start", e);
		}
	}

	private static HttpServer create(int port) throws IOException, JSONException {
		final ApiServer api = new ApiServer(new JSONObject(
				new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8)));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> api.handle(exchange));
		return server;
	}

	private ApiServer(JSONObject data) throws JSONException {
		mData = data;
		JSONArray songs = data.getJSONArray("songs");
		for (int i = 0; i < songs.length(); i++) {
			mSongs.put(songs.getJSONObject(i).getString("songID"), songs.getJSONObject(i));
		}
		JSONArray zones = data.getJSONArray("zones");
		for (int i = 0; i < zones.length(); i++) {
			mZones.add(zones.getJSONObject(i));
		}
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject seed = users.getJSONObject(i);
			User user = newUser(seed.getString("email"), seed.getString("password"), seed.getString("firstname"),
					seed.getString("lastname"), seed.getString("birthdate"));
			user.mOptin = seed.getString("optin");
			user.mPassport = seed.getString("hasvalidpassport");
			JSONArray unlocked = seed.getJSONArray("songs");
			for (int j = 0; j < unlocked.length(); j++) {
				user.mSongs.put(unlocked.getString(j), false);
			}
			JSONArray favourites = seed.getJSONArray("favourites");
			for (int j = 0; j < favourites.length(); j++) {
				user.mSongs.put(favourites.getString(j), true);
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/media/")) {
				File file = new File(MEDIA, new File(path).getName());
				if (!file.isFile()) {
					throw new Failure(404, "Unknown file");
				}
				send(exchange, 200, path.endsWith(".png") ? "image/png" : "audio/wav", Files.readAllBytes(file.toPath()));
				return;
			}
			Map<String, List<String>> params = params(exchange);
			String host = exchange.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "localhost:" + exchange.getLocalAddress().getPort()) + "/";
			String answer;
			synchronized (this) {
				answer = route(path, params, base).toString();
			}
			// Non-ASCII characters are escaped, so the answer reads the same in any charset.
			StringBuilder ascii = new StringBuilder();
			for (char c : answer.toCharArray()) {
				ascii.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
			}
			send(exchange, 200, "application/json; charset=utf-8", ascii.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Failure e) {
			send(exchange, e.mStatus, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=utf-8", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject route(String path, Map<String, List<String>> p, String base) throws Failure, JSONException {
		switch (path) {
		case "/zone/search":
			return state(user(p), zone(p), base);
		case "/user/login": {
			User user = byEmail(need(p, "email"));
			if (user == null) {
				throw new Failure(404, "Unknown e-mail address.");
			}
			if (!need(p, "password").equals(user.mPassword)) {
				throw new Failure(401, "Wrong password.");
			}
			return state(user, zone(p), base);
		}
		case "/user/signup": {
			String email = need(p, "email");
			if (byEmail(email) != null) {
				throw new Failure(409, "This e-mail address is already registered.");
			}
			User user = newUser(email, need(p, "password"), need(p, "firstname"), need(p, "lastname"),
					need(p, "birthdate"));
			user.mOptin = "1".equals(one(p, "optin")) ? "1" : "0";
			return state(user, zone(p), base);
		}
		case "/user/facebook": {
			// The stand-in's access token names its Facebook account: the first login creates the
			// user from the profile that account gives (data.json "facebook").
			String token = need(p, "accesstoken");
			User user = null;
			for (User u : mUsers) {
				if (u.mFacebookId.equals(token)) {
					user = u;
				}
			}
			if (user == null) {
				JSONObject profile = mData.getJSONObject("facebook");
				user = newUser(profile.getString("email"), null, profile.getString("firstname"),
						profile.getString("lastname"), profile.getString("birthdate"));
				user.mFacebookId = token;
			}
			return state(user, zone(p), base);
		}
		case "/user/update": {
			User user = user(p);
			User other = byEmail(need(p, "email"));
			if (other != null && other != user) {
				throw new Failure(409, "This e-mail address is already registered.");
			}
			user.mEmail = need(p, "email");
			if (one(p, "password") != null) {
				user.mPassword = one(p, "password");
			}
			user.mFirstName = need(p, "firstname");
			user.mLastName = need(p, "lastname");
			if (one(p, "birthdate") != null) {
				user.mBirthdate = one(p, "birthdate");
			}
			user.mOptin = "1".equals(one(p, "optin")) ? "1" : "0";
			user.mPassport = "1".equals(one(p, "hasvalidpassport")) ? "1" : "0";
			return new JSONObject().put("user", user.infos());
		}
		case "/user/password": {
			// The new password stands in for the mail the real server would send: it is given in
			// the message itself.
			User user = byEmail(need(p, "email"));
			if (user == null) {
				throw new Failure(404, "Unknown e-mail address.");
			}
			StringBuilder password = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(mRandom.nextInt(31)));
			}
			user.mPassword = password.toString();
			return new JSONObject().put("message",
					"A new password has been sent to " + user.mEmail + ": " + user.mPassword);
		}
		case "/song/unlock": {
			User user = user(p);
			String songId = need(p, "songID");
			if (!mSongs.containsKey(songId)) {
				throw new Failure(404, "Unknown song.");
			}
			if (!user.mSongs.containsKey(songId)) {
				user.mSongs.put(songId, false);
			}
			return state(user, zone(p), base);
		}
		case "/song/favourite": {
			User user = user(p);
			String songId = need(p, "songID");
			if (!user.mSongs.containsKey(songId)) {
				throw new Failure(404, "Unknown song.");
			}
			user.mSongs.put(songId, "1".equals(need(p, "fav")));
			return new JSONObject();
		}
		case "/terms": {
			JSONObject terms = mData.getJSONObject("terms");
			return new JSONObject().put("terms", terms.optString(String.valueOf(one(p, "lang")), terms.getString("en")));
		}
		case "/operation": {
			User user = user(p);
			JSONObject operation = zone(p).optJSONObject("operation");
			if (operation == null) {
				throw new Failure(404, "No special operation in this zone.");
			}
			return new JSONObject().put("operation", operation(operation, user, base));
		}
		case "/operation/participate": {
			User user = user(p);
			String operationId = need(p, "operationID");
			JSONObject operation = null;
			for (JSONObject zone : mZones) {
				JSONObject o = zone.optJSONObject("operation");
				if (o != null && o.getString("operationID").equals(operationId)) {
					operation = o;
				}
			}
			if (operation == null) {
				throw new Failure(404, "Unknown operation.");
			}
			boolean success = "1".equals(one(p, "success"));
			mParticipations.add(new JSONObject().put("userID", user.mId).put("operationID", operationId)
					.put("success", success).put("hasvalidpassport", "1".equals(one(p, "hasvalidpassport")))
					.put("songs", new JSONArray(p.containsKey("songID") ? p.get("songID") : new ArrayList<String>())));
			return new JSONObject().put("message", success ? operation.getString("participation")
					: "Your result has been recorded. Thank you for playing!");
		}
		case "/device": {
			String registrationId = need(p, "registrationID");
			mDevices.add(registrationId);
			if (one(p, "userID") != null && !one(p, "userID").isEmpty()) {
				user(p).mDevices.add(registrationId);
			}
			return new JSONObject();
		}
		default:
			throw new Failure(404, "Unknown call: " + path);
		}
	}

	private User newUser(String email, String password, String firstName, String lastName, String birthdate) {
		User user = new User();
		user.mId = String.valueOf(mUsers.size() + 1);
		user.mEmail = email;
		user.mPassword = password;
		user.mFirstName = firstName;
		user.mLastName = lastName;
		user.mBirthdate = birthdate;
		mUsers.add(user);
		return user;
	}

	private User byEmail(String email) {
		for (User user : mUsers) {
			if (user.mEmail.equalsIgnoreCase(email)) {
				return user;
			}
		}
		return null;
	}

	private User user(Map<String, List<String>> p) throws Failure {
		String id = need(p, "userID");
		for (User user : mUsers) {
			if (user.mId.equals(id)) {
				return user;
			}
		}
		throw new Failure(404, "Unknown user.");
	}

	/** The zone nearest the location given, or the first zone of the data without one. */
	private JSONObject zone(Map<String, List<String>> p) throws JSONException {
		if (one(p, "lat") == null || one(p, "lng") == null) {
			return mZones.get(0);
		}
		double lat = Double.parseDouble(one(p, "lat")), lng = Double.parseDouble(one(p, "lng"));
		JSONObject nearest = null;
		double best = Double.MAX_VALUE;
		for (JSONObject zone : mZones) {
			double dLat = zone.getDouble("lat") - lat;
			double dLng = (zone.getDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
			if (dLat * dLat + dLng * dLng < best) {
				best = dLat * dLat + dLng * dLng;
				nearest = zone;
			}
		}
		return nearest;
	}

	/** The answer AbsController.handleData reads: zone, user with infos and songlist, flags, share texts. */
	private JSONObject state(User user, JSONObject zone, String base) throws JSONException {
		JSONArray zoneSongs = new JSONArray();
		JSONArray ids = zone.getJSONArray("songs");
		for (int i = 0; i < ids.length(); i++) {
			zoneSongs.put(song(ids.getString(i), user, base));
		}
		JSONArray songlist = new JSONArray();
		for (String id : user.mSongs.keySet()) {
			songlist.put(song(id, user, base));
		}
		JSONObject fb = new JSONObject(mData.getJSONObject("fb").toString());
		for (String key : new String[] { "unlock", "player" }) {
			fb.getJSONObject(key).put("link", base + fb.getJSONObject(key).getString("link"));
		}
		return new JSONObject()
				.put("zone", new JSONObject().put("label", zone.getString("label")).put("songs", new JSONArray().put(zoneSongs)))
				.put("user", new JSONObject().put("infos", user.infos()).put("songlist", songlist))
				.put("hasoperation", zone.has("operation")).put("fb", fb);
	}

	/** A song as SongModel reads it, with its media at this server and the user's favourite flag. */
	private JSONObject song(String id, User user, String base) throws JSONException {
		JSONObject song = new JSONObject(mSongs.get(id).toString());
		for (String key : new String[] { "imageurl", "thumbnailurl", "filepath" }) {
			song.put(key, base + "media/" + song.getString(key));
		}
		return song.put("fav", Boolean.TRUE.equals(user.mSongs.get(id)) ? 1 : 0);
	}

	/** An operation as the AbsSpecOps models read it: its songs and extracts given in full. */
	private JSONObject operation(JSONObject data, User user, String base) throws JSONException {
		JSONObject operation = new JSONObject(data.toString());
		operation.remove("participation");
		operation.getJSONObject("fb").put("link", base + operation.getJSONObject("fb").getString("link"));
		for (String key : new String[] { "hidden", "plane" }) {
			if (operation.has(key)) {
				operation.put(key, song(operation.getString(key), user, base));
			}
		}
		JSONArray questions = operation.optJSONArray("questions");
		for (int i = 0; questions != null && i < questions.length(); i++) {
			questions.getJSONObject(i).put("extractpath", base + "media/" + questions.getJSONObject(i).getString("extractpath"));
		}
		return operation;
	}

	/** The parameters of the query and of a form body, each name with its values in order. */
	private static Map<String, List<String>> params(HttpExchange exchange) throws IOException {
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		parse(params, exchange.getRequestURI().getRawQuery(), "UTF-8");
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			String charset = type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "UTF-8";
			byte[] body = exchange.getRequestBody().readAllBytes();
			parse(params, new String(body, StandardCharsets.ISO_8859_1), charset);
		}
		return params;
	}

	private static void parse(Map<String, List<String>> params, String encoded, String charset)
			throws UnsupportedEncodingException {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset);
			params.computeIfAbsent(name.replace("[]", ""), k -> new ArrayList<String>()).add(value);
		}
	}

	private static String one(Map<String, List<String>> p, String name) {
		return p.containsKey(name) ? p.get(name).get(0) : null;
	}

	private static String need(Map<String, List<String>> p, String name) throws Failure {
		String value = one(p, name);
		if (value == null || value.trim().isEmpty()) {
			throw new Failure(400, "Please fill in: " + name);
		}
		return value;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
