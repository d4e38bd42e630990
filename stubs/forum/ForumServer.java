/*
 * Stand-in forum server, since the real forum can't be had here: loopback HTTP with its own
 * in-memory members, posts, messages and conversations. Every answer is JSON
 * {"success", "message", "data"}; a signed-in session is the "session" cookie.
 * Start: java -cp target/classes forum.ForumServer [port]   (port 8765 by default)
 */
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class ForumServer {

	/** The forum's flags, "1" when on; a test may change them. */
	public final Map<String, String> config = new LinkedHashMap<String, String>();

	private final List<String[]> members = new ArrayList<String[]>(); // id, name, password
	private final List<String[]> posts = new ArrayList<String[]>(); // thread, author id, text
	private final List<String[]> messages = new ArrayList<String[]>(); // from id, to id, text
	private final List<String[]> conversations = new ArrayList<String[]>(); // title, member ids
	private final Map<String, String[]> sessions = new HashMap<String, String[]>(); // token, member

	private final HttpServer server;

	public ForumServer(int port) throws IOException {
		config.put("signUpAllowed", "1");
		config.put("guestPeopleAccess", "1");
		config.put("guestSearch", "1");
		config.put("messages", "1");
		config.put("conversations", "1");
		config.put("restricted", "0");
		members.add(new String[] { "1", "admin", "secret" });
		members.add(new String[] { "2", "anna", "letmein" });
		posts.add(new String[] { "Welcome", "1", "Welcome to the forum!" });
		posts.add(new String[] { "Welcome", "2", "Glad to be here." });
		posts.add(new String[] { "House rules", "1", "Be kind to each other." });
		messages.add(new String[] { "2", "1", "Hello admin, can we talk about the rules?" });
		conversations.add(new String[] { "Meetup", "1,2" });
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				answer(exchange);
			} catch (RuntimeException e) {
				send(exchange, 500, "application/json", json(result(false, e.toString(), null)).getBytes("UTF-8"));
			}
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		ForumServer server = new ForumServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Forum server on http://127.0.0.1:" + server.getPort() + "/");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
		params.putAll(parse(body.hasNext() ? body.next() : null));
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String token = cookie != null && cookie.startsWith("session=") ? cookie.substring(8) : null;
		String[] member = token != null ? sessions.get(token) : null;
		boolean guestRefused = member == null && "1".equals(config.get("restricted"));
		Object data = null;
		String refusal = null;
		switch (path) {
		case "config":
			data = config;
			break;
		case "signup":
			if (!"1".equals(config.get("signUpAllowed")))
				refusal = "Sign up is closed";
			else if (params.get("user") == null || params.get("password") == null)
				refusal = "Enter a user name and a password";
			else if (find(params.get("user")) != null)
				refusal = "That user name is taken";
			else
				members.add(new String[] { String.valueOf(members.size() + 1), params.get("user"), params.get("password") });
			// falls through to sign the new member in
		case "signin":
			String[] found = find(params.get("user"));
			if (refusal == null && (found == null || !found[2].equals(params.get("password"))))
				refusal = "Wrong user name or password";
			if (refusal == null) {
				token = UUID.randomUUID().toString();
				sessions.put(token, found);
				exchange.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
				data = map("token", token);
			}
			break;
		case "signout":
			if (token == null || sessions.remove(token) == null)
				refusal = "Not signed in";
			break;
		case "user":
			if (member == null)
				refusal = "Not signed in";
			else
				data = map("userName", member[1], "userId", member[0], "avatarUrl",
						"http://127.0.0.1:" + getPort() + "/avatar?id=" + member[0]);
			break;
		case "avatar":
			BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 48; x++)
				for (int y = 0; y < 48; y++)
					image.setRGB(x, y, Color.HSBtoRGB(Integer.parseInt(params.get("id")) * 0.3f, 0.6f, 0.8f));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(exchange, 200, "image/png", png.toByteArray());
			return;
		case "statistics":
			if (guestRefused) {
				refusal = "Sign in to see the statistics";
				break;
			}
			Set<String> threads = new HashSet<String>(), authors = new HashSet<String>();
			for (String[] post : posts) {
				threads.add(post[0]);
				authors.add(post[1]);
			}
			data = map("totalThreads", threads.size(), "totalPosts", posts.size(), "totalMembers", members.size(),
					"activeMembers", authors.size(), "totalOnline", new HashSet<Object>(sessions.values()).size());
			break;
		case "members":
			if (guestRefused || member == null && !"1".equals(config.get("guestPeopleAccess"))) {
				refusal = "Sign in to see the members";
				break;
			}
			List<Object> people = new ArrayList<Object>();
			for (String[] each : members)
				people.add(profile(each));
			data = people;
			break;
		case "profile":
			for (String[] each : members)
				if (each[0].equals(params.get("id")))
					data = profile(each);
			if (data == null)
				refusal = "No such member";
			break;
		case "search":
			if (guestRefused || member == null && !"1".equals(config.get("guestSearch"))) {
				refusal = "Sign in to search";
				break;
			}
			String query = String.valueOf(params.get("q")).toLowerCase();
			List<Object> matches = new ArrayList<Object>();
			for (String[] post : posts)
				if (post[0].toLowerCase().contains(query) || post[2].toLowerCase().contains(query))
					matches.add(map("title", post[0], "text", post[2]));
			data = matches;
			break;
		case "messages":
		case "conversations":
			if (member == null) {
				refusal = "Not signed in";
				break;
			}
			List<Object> items = new ArrayList<Object>();
			if (path.equals("messages")) {
				for (String[] message : messages)
					if (message[1].equals(member[0]))
						items.add(map("from", find(message[0], 0)[1], "text", message[2]));
			} else {
				for (String[] conversation : conversations)
					if (("," + conversation[1] + ",").contains("," + member[0] + ","))
						items.add(map("title", conversation[0], "members", conversation[1].split(",").length));
			}
			data = items;
			break;
		default:
			refusal = "Not found";
		}
		send(exchange, 200, "application/json", json(result(refusal == null, refusal, data)).getBytes("UTF-8"));
	}

	private String[] find(String name) {
		return find(name, 1);
	}

	private String[] find(String value, int field) {
		for (String[] member : members)
			if (member[field].equals(value))
				return member;
		return null;
	}

	private Map<String, Object> profile(String[] member) {
		int count = 0;
		for (String[] post : posts)
			if (post[1].equals(member[0]))
				count++;
		return map("userName", member[1], "userId", member[0], "posts", count);
	}

	private static Map<String, Object> result(boolean success, String message, Object data) {
		return map("success", success, "message", message, "data", data);
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null)
			for (String pair : form.split("&")) {
				String[] parts = pair.split("=", 2);
				if (parts.length == 2 && !parts[1].isEmpty())
					params.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
			}
		return params;
	}

	/** JSON text of a map (without its null values), list, string, number or boolean. */
	private static String json(Object value) {
		if (value instanceof Map) {
			StringBuilder out = new StringBuilder("{");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
				if (entry.getValue() != null)
					out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
			return out.append('}').toString();
		}
		if (value instanceof List) {
			StringBuilder out = new StringBuilder("[");
			for (Object item : (List<?>) value)
				out.append(out.length() > 1 ? "," : "").append(json(item));
			return out.append(']').toString();
		}
		if (value instanceof String)
			return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
		return String.valueOf(value);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
