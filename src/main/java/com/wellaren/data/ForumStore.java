/*
 * Wraps each forum module's JSON-over-HTTP API. Every call goes through call(), which builds the
 * URL from the module's address plus a path, sends the shared cookie and parses the success,
 * message and data envelope. One session cookie is held for all modules, while a ForumSession for
 * each module collects its config, user and token. getSession and call both record the module id
 * last used, and the signIn and signUp calls that take no module use it, so a module must be
 * chosen, as by getSession, before them.
 */
package com.wellaren.data;

import com.wellaren.entity.LabelValue;
import com.wellaren.entity.forum.ForumSession;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.manager.result.ForumResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks HTTP to the forum modules' servers. The server answers each call with success, message
 * and data; the store keeps the session cookie and each module's session.
 */
public final class ForumStore {

	/**
	 * The user from the last loadUser call, for whichever module it was; null when the server knew
	 * no user.
	 */
	public ForumSession.User sessionUser;

	/**
	 * The first name=value part of the last Set-Cookie header, sent as the Cookie header on each
	 * later call to any module.
	 */
	public String sessionCookies;

	/**
	 * Filled lazily by getSession; entries are never removed.
	 */
	private final Map<Long, ForumSession> sessions = new HashMap<Long, ForumSession>();

	private final DataManager dataManager;

	private final ForumCredentials credentials;

	/** The module last talked to, which signIn(user, password) signs in to. */
	private long moduleId;

	public ForumStore(DataManager dataManager, ForumCredentials credentials) {
		this.dataManager = dataManager;
		this.credentials = credentials;
	}

	/**
	 * synchronized guards the map against concurrent background tasks. This method also makes the
	 * module current when its session already exists.
	 */
	public synchronized ForumSession getSession(long moduleId) {
		this.moduleId = moduleId;
		ForumSession session = sessions.get(moduleId);
		if (session == null) {
			session = new ForumSession();
			session.moduleId = moduleId;
			sessions.put(moduleId, session);
		}
		return session;
	}

	/**
	 * True once any call has received a cookie; it tells neither which module nor whether a user
	 * is signed in.
	 */
	public boolean hasSession() {
		return sessionCookies != null;
	}

	public void loadConfig(long moduleId) throws IOException, JSONException {
		// This needs a successful answer whose data is an object. A missing flag stays null, which
		// the session's checks treat as off.
		ForumResult<Object> result = call(moduleId, "config", null);
		JSONObject data = (JSONObject) result.data;
		ForumSession.Config config = new ForumSession.Config();
		config.signUpAllowed = data.optString("signUpAllowed", null);
		config.guestPeopleAccess = data.optString("guestPeopleAccess", null);
		config.guestSearch = data.optString("guestSearch", null);
		config.messages = data.optString("messages", null);
		config.conversations = data.optString("conversations", null);
		config.restricted = data.optString("restricted", null);
		getSession(moduleId).config = config;
	}

	public ForumResult<Object> signIn(String userName, String password) throws IOException, JSONException {
		// Signs in to the current module, the one last passed to getSession or call.
		return signIn("signin", userName, password);
	}

	/** Signs in with the module's stored credentials. */
	public ForumResult<Object> signIn(long moduleId) throws IOException, JSONException {
		ForumSession session = getSession(moduleId);
		// Credentials that were never stored become empty values through encode.
		return signIn(credentials.getUserName(session), credentials.getPassword(session));
	}

	/** Makes a new member and signs in as it. */
	public ForumResult<Object> signUp(String userName, String password) throws IOException, JSONException {
		return signIn("signup", userName, password);
	}

	private ForumResult<Object> signIn(String path, String userName, String password)
			throws IOException, JSONException {
		// Example: user "a b" and password "x&y" give the form "user=a+b&password=x%26y", posted
		// to the module's address plus "signin" or "signup".
		ForumResult<Object> result = call(moduleId, path,
				"user=" + encode(userName) + "&password=" + encode(password));
		if (result.success)
			getSession(moduleId).sessionToken = ((JSONObject) result.data).getString("token");
		return result;
	}

	/** Loads the signed-in user; the session has none when the server knows no user. */
	public void loadUser(long moduleId) throws IOException, JSONException {
		ForumResult<Object> result = call(moduleId, "user", null);
		ForumSession.User user = null;
		if (result.success) {
			JSONObject data = (JSONObject) result.data;
			user = new ForumSession.User();
			user.userName = data.getString("userName");
			user.userId = data.getString("userId");
			user.avatarUrl = data.optString("avatarUrl", null);
		}
		// Both the module's session and the store-wide sessionUser are overwritten, with null on a
		// failed answer.
		getSession(moduleId).user = user;
		sessionUser = user;
	}

	/** Ends the session on the server; true when the server confirms it. */
	public boolean signOut(long moduleId) {
		try {
			// The empty form makes this a POST with no body.
			return call(moduleId, "signout", "").success;
		} catch (Exception e) {
			return false;
		} finally {
			// The token is cleared whether the call succeeds, fails or throws; the cookie and the
			// user are kept.
			getSession(moduleId).sessionToken = null;
		}
	}

	public ForumResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
		// success and message are copied, and the counts are built only on success, so data stays
		// null otherwise.
		ForumResult<Object> result = call(moduleId, "statistics", null);
		ForumResult<ForumStatistics> statistics = new ForumResult<ForumStatistics>();
		statistics.success = result.success;
		statistics.message = result.message;
		if (result.success) {
			JSONObject data = (JSONObject) result.data;
			statistics.data = new ForumStatistics();
			statistics.data.totalThreads = count(data, "totalThreads");
			statistics.data.totalPosts = count(data, "totalPosts");
			statistics.data.totalMembers = count(data, "totalMembers");
			statistics.data.activeMembers = count(data, "activeMembers");
			statistics.data.totalOnline = count(data, "totalOnline");
			statistics.data.guestOnline = count(data, "guestOnline");
		}
		return statistics;
	}

	/**
	 * Rows for a list screen: from a list, each item's labelKey and valueKey; from an object, each
	 * of its fields.
	 */
	public ForumResult<List<LabelValue>> getRows(long moduleId, String path, String labelKey, String valueKey)
			throws IOException, JSONException {
		ForumResult<Object> result = call(moduleId, path, null);
		ForumResult<List<LabelValue>> rows = new ForumResult<List<LabelValue>>();
		rows.success = result.success;
		rows.message = result.message;
		rows.data = new ArrayList<LabelValue>();
		// Any other data, including none, gives an empty list that still carries the answer's
		// success and message.
		if (result.data instanceof JSONArray) {
			JSONArray items = (JSONArray) result.data;
			for (int i = 0; i < items.length(); i++)
				rows.data.add(row(items.getJSONObject(i).getString(labelKey), items.getJSONObject(i).getString(valueKey)));
		} else if (result.data instanceof JSONObject) {
			JSONObject data = (JSONObject) result.data;
			for (Iterator<String> keys = data.keys(); keys.hasNext();) {
				String key = keys.next();
				// getString turns numbers and booleans into text, and rows follow the object's key
				// order.
				rows.data.add(row(key, data.getString(key)));
			}
		}
		return rows;
	}

	private static LabelValue row(String label, String value) {
		LabelValue row = new LabelValue();
		row.label = label;
		row.value = value;
		return row;
	}

	private static Long count(JSONObject data, String key) throws JSONException {
		// A missing key gives null, which stays distinct from a real count of 0.
		return data.has(key) ? data.getLong(key) : null;
	}

	private static String encode(String value) throws IOException {
		// null is sent as an empty value.
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	/** GETs the module's path, or POSTs the form when there is one, with the session cookie. */
	private ForumResult<Object> call(long moduleId, String path, String form) throws IOException, JSONException {
		// Each call makes its module the current one for later sign-ins that take no module.
		this.moduleId = moduleId;
		// The path is appended with no separator, so the address must end with one: an address
		// ending in "/api/" plus "config" gives ".../api/config".
		HttpURLConnection connection = (HttpURLConnection) new URL(dataManager.getModule(moduleId).address + path)
				.openConnection();
		String cookies = sessionCookies;
		if (cookies != null)
			connection.setRequestProperty("Cookie", cookies);
		if (form != null) {
			// setDoOutput turns the request into a POST; without a form it stays a GET.
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		// Reading the body makes the request happen; an HTTP error status throws IOException here.
		JSONObject json = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		String cookie = connection.getHeaderField("Set-Cookie");
		if (cookie != null)
			sessionCookies = cookie.split(";")[0];
		ForumResult<Object> result = new ForumResult<Object>();
		// A missing "success" throws. A missing message stays null, and data is whatever JSON
		// value was sent, or null.
		result.success = json.getBoolean("success");
		result.message = json.optString("message", null);
		result.data = json.opt("data");
		return result;
	}
}
