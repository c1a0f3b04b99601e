/*
 * Stand-in for the app's backend, which cannot be had here (tally-production.example,
 * polls-backend.example and polls.example are its names in the code, one backend), for the push
 * service's API (go.urbanairship.com/api) and for the reachability check (http://www.google.com).
 * One server on 127.0.0.1, HTTPS on 443 and HTTP on 80, that does the work in memory: accounts and
 * their sessions, the phone and password codes it "texts" (printed, and kept for textTo), polls and
 * their pictures, votes, comments, friends from the uploaded contacts, and the pushes it is sent
 * (kept for pushes). It starts empty. stubs/tls holds its certificate and the hosts file that
 * point the code's names at it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStandIn {
	private static final int PAGE = 20;
	private static final String IMAGES = "https://polls-backend.example/image/";
	private static final String PROFILE_IMAGES = "https://polls-backend.example/profile/image/";
	private static final Pattern SESSION_COOKIE = Pattern.compile("session=([^;,\\s]+)");
	private static BackendStandIn running;

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private final List<Poll> polls = new ArrayList<Poll>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, String> lastTexts = new HashMap<String, String>();
	private final List<JSONObject> pushes = new ArrayList<JSONObject>();
	private final Map<String, Set<String>> tags = new HashMap<String, Set<String>>();

	private static class Account {
		String fname, lname, uname, email, password, phone = "None", pendingPhone, phoneCode, resetCode;
		final Set<String> contacts = new HashSet<String>();
	}

	private static class Poll {
		String pid, caption, layout, time, left, right;
		Account creator;
		int leftVotes, rightVotes;
		final Set<Account> voters = new HashSet<Account>();
		final Set<String> recipients = new HashSet<String>();
		final List<JSONObject> comments = new ArrayList<JSONObject>();
	}

	private static class Reply {
		int status = 200;
		String type = "application/json";
		byte[] body;
		String cookie;
	}

	/** Starts the one server of this JVM, if it is not up yet. */
	public static synchronized void start() throws Exception {
		if (running == null) {
			BackendStandIn backend = new BackendStandIn();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream("stubs/tls/keystore.p12")) {
				keys.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(keys, "changeit".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			for (HttpServer server : new HttpServer[] { https, http }) {
				server.createContext("/", backend::handle);
				server.start();
			}
			running = backend;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Backend stand-in up on 127.0.0.1: https 443, http 80");
	}

	/** The last text the backend sent to a phone number or email address, or null. */
	public static String textTo(String to) {
		synchronized (running) {
			return running.lastTexts.get(to);
		}
	}

	/** What was posted to the push API, in order: each with its path, authorization, body and devices reached. */
	public static List<JSONObject> pushes() {
		synchronized (running) {
			return new ArrayList<JSONObject>(running.pushes);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
			synchronized (this) {
				reply = route(exchange, exchange.getRequestMethod() + " " + path[0], path,
						body.trim().isEmpty() ? new JSONObject() : new JSONObject(body));
			}
		} catch (JSONException | RuntimeException e) {
			reply = bytes(400, "application/json", "{\"Result\":\"Failure\"}".getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		if (reply.cookie != null) {
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + reply.cookie + "; Path=/");
		}
		exchange.sendResponseHeaders(reply.status, reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Reply route(HttpExchange exchange, String route, String[] path, JSONObject in) throws JSONException {
		Account user = sessionUser(exchange);
		switch (route) {
		case "GET ":
			return bytes(200, "text/html", "<html><body>reachable</body></html>".getBytes(StandardCharsets.UTF_8));
		case "POST login":
			return login(in);
		case "POST registerUser":
			return "phase_1".equals(path[1]) ? register(in) : "phase_2".equals(path[1]) ? sendPhoneCode(user, in) : checkPhoneCode(user, in);
		case "POST forgotPassword":
			return "phase_1".equals(path[1]) ? sendResetCode(accounts.get(path[2])) : resetPassword(accounts.get(path[2]), in);
		case "GET feed":
			return pollList(feed(user, "global".equals(path[1])), Integer.parseInt(path[2]));
		case "GET user":
			return pollList(own(user), 0);
		case "POST vote":
			return vote(user, in);
		case "GET poll":
			return comments(poll(path[2]), Integer.parseInt(path[3]));
		case "POST poll":
			return "delete".equals(path[1]) ? delete(user, poll(path[2])) : comment(user, poll(path[2]), in);
		case "POST create":
			return create(user, in);
		case "GET friends":
			return people(user, path.length == 1 ? "friends" : "suggested");
		case "POST contacts":
			return uploadContacts(user, in);
		case "POST api":
			return push(exchange, path, in);
		case "GET image":
			return images.containsKey(path[1]) ? bytes(200, "image/jpeg", images.get(path[1])) : json(404, result("Failure"));
		case "GET profile":
			return profileImage(path.length > 2 ? path[2] : user != null ? user.uname : "");
		default:
			return json(404, result("Failure"));
		}
	}

	private Reply login(JSONObject in) throws JSONException {
		Account a = accounts.get(in.optString("email"));
		if (a == null || !a.password.equals(in.optString("password"))) {
			return json(200, result("Failure"));
		}
		String session = UUID.randomUUID().toString();
		sessions.put(session, a);
		Reply reply = json(200, result("Success").put("UID", a.email).put("email", a.email).put("uname", a.uname)
				.put("fname", a.fname).put("lname", a.lname).put("phonenumber", a.phone).put("group", "Beta")
				.put("session", session).put("profileImageURL", PROFILE_IMAGES + a.uname));
		reply.cookie = session;
		return reply;
	}

	private Reply register(JSONObject in) throws JSONException {
		Account a = new Account();
		a.fname = in.optString("fname");
		a.lname = in.optString("lname");
		a.uname = in.optString("uname");
		a.email = in.optString("email");
		a.password = in.optString("password");
		for (String value : new String[] { a.fname, a.lname, a.uname, a.email, a.password }) {
			if (value.isEmpty()) {
				return json(200, result("Failure").put("message", "Every field is needed"));
			}
		}
		if (accounts.containsKey(a.email) || byUsername(a.uname) != null) {
			return json(200, result("Failure").put("message", "That email or username is taken"));
		}
		accounts.put(a.email, a);
		return json(200, result("Success"));
	}

	private Reply sendPhoneCode(Account user, JSONObject in) throws JSONException {
		String number = in.optString("phonenumber");
		if (user == null || number.isEmpty() || byPhone(number) != null) {
			return json(200, result("Failure"));
		}
		user.pendingPhone = number;
		user.phoneCode = code();
		text(number, "Your Tally code is " + user.phoneCode);
		return json(200, result("Success"));
	}

	private Reply checkPhoneCode(Account user, JSONObject in) throws JSONException {
		if (user == null || user.phoneCode == null || !in.optString("phonenumber").equals(user.pendingPhone)
				|| !in.optString("verification").trim().equals(user.phoneCode)) {
			return json(200, result("Failure"));
		}
		user.phone = user.pendingPhone;
		user.phoneCode = null;
		return json(200, result("Success"));
	}

	private Reply sendResetCode(Account a) throws JSONException {
		if (a == null) {
			return json(200, result("Failure"));
		}
		a.resetCode = code();
		text("None".equals(a.phone) ? a.email : a.phone, "Your Tally password reset code is " + a.resetCode);
		return json(200, result("Success"));
	}

	private Reply resetPassword(Account a, JSONObject in) throws JSONException {
		if (a == null || a.resetCode == null || !a.resetCode.equals(in.optString("resetCode").trim())
				|| in.optString("password").length() <= 6) {
			return json(200, result("Failure"));
		}
		a.password = in.getString("password");
		a.resetCode = null;
		return json(200, result("Success"));
	}

	/** Newest first: every poll, or the polls of the user's friends and those sent to the user. */
	private List<Poll> feed(Account user, boolean global) {
		List<Poll> feed = new ArrayList<Poll>();
		for (int i = polls.size() - 1; i >= 0; i--) {
			Poll p = polls.get(i);
			if (global || user != null && (friends(user).contains(p.creator) || p.recipients.contains(user.uname))) {
				feed.add(p);
			}
		}
		return feed;
	}

	private List<Poll> own(Account user) {
		List<Poll> own = new ArrayList<Poll>();
		for (Poll p : feed(user, true)) {
			if (p.creator == user) {
				own.add(p);
			}
		}
		return own;
	}

	private Reply pollList(List<Poll> list, int offset) throws JSONException {
		JSONArray page = new JSONArray();
		for (int i = offset; i < Math.min(list.size(), offset + PAGE); i++) {
			Poll p = list.get(i);
			page.put(new JSONObject().put("PID", p.pid).put("UID", p.creator.email).put("uname", p.creator.uname)
					.put("Caption", p.caption).put("layout", p.layout).put("time", p.time)
					.put("leftVotes", p.leftVotes).put("rightVotes", p.rightVotes)
					.put("leftImageURL", p.left).put("rightImageURL", p.right));
		}
		return json(200, new JSONObject().put("Result", page));
	}

	private Reply vote(Account user, JSONObject in) throws JSONException {
		Poll p = poll(in.optString("PID"));
		if (user == null || p == null || !p.voters.add(user)) {
			return json(200, result("Failure"));
		}
		if (in.optBoolean("isLeft")) {
			p.leftVotes++;
		} else {
			p.rightVotes++;
		}
		return json(200, result("Success").put("leftVotes", p.leftVotes).put("rightVotes", p.rightVotes));
	}

	private Reply comments(Poll p, int offset) throws JSONException {
		if (p == null) {
			return json(404, result("Failure"));
		}
		JSONArray page = new JSONArray();
		for (int i = offset; i < Math.min(p.comments.size(), offset + PAGE); i++) {
			page.put(p.comments.get(i));
		}
		return json(200, new JSONObject().put("Result", page));
	}

	private Reply comment(Account user, Poll p, JSONObject in) throws JSONException {
		String text = in.optString("commentText").trim();
		if (user == null || p == null || text.isEmpty()) {
			return json(200, result("Failure"));
		}
		p.comments.add(new JSONObject().put("commentText", text).put("profileImageURL", PROFILE_IMAGES + user.uname)
				.put("time", now()).put("uname", user.uname).put("email", user.email));
		return json(200, result("Success"));
	}

	private Reply delete(Account user, Poll p) throws JSONException {
		if (user == null || p == null || p.creator != user) {
			return json(403, result("Failure"));
		}
		polls.remove(p);
		images.remove(p.left.substring(IMAGES.length()));
		images.remove(p.right.substring(Math.min(p.right.length(), IMAGES.length())));
		return json(200, result("Success"));
	}

	private Reply create(Account user, JSONObject in) throws JSONException {
		if (user == null) {
			return json(200, result("Failure"));
		}
		Poll p = new Poll();
		p.pid = UUID.randomUUID().toString();
		p.creator = user;
		p.caption = in.optString("Caption");
		p.layout = in.optString("layout", "1");
		p.time = now();
		p.left = image(in.getJSONObject("ImageDataLeft").getString("ImageData"));
		p.right = image(in.getJSONObject("ImageDataRight").getString("ImageData"));
		for (String key : new String[] { "friends", "suggested" }) {
			JSONArray names = in.optJSONArray(key);
			for (int i = 0; names != null && i < names.length(); i++) {
				p.recipients.add(names.getString(i));
			}
		}
		JSONArray numbers = in.optJSONArray("phonenumbers");
		for (int i = 0; numbers != null && i < numbers.length(); i++) {
			Account a = byPhone(numbers.getString(i));
			if (a != null) {
				p.recipients.add(a.uname);
			}
		}
		polls.add(p);
		return json(200, result("Success").put("PID", p.pid));
	}

	/** Keeps a base64 picture and gives its address; an empty one (a single-picture poll) gives "". */
	private String image(String base64) {
		if (base64.isEmpty()) {
			return "";
		}
		String id = UUID.randomUUID().toString();
		images.put(id, Base64.getMimeDecoder().decode(base64));
		return IMAGES + id;
	}

	private Reply people(Account user, String key) throws JSONException {
		JSONArray list = new JSONArray();
		if (user != null) {
			for (Account a : key.equals("friends") ? friends(user) : suggested(user)) {
				list.put(new JSONObject().put("phonenumber", a.phone).put("uname", a.uname).put("email", a.email)
						.put("profileImageURL", PROFILE_IMAGES + a.uname));
			}
		}
		return json(200, new JSONObject().put(key, list));
	}

	/** Friends know each other: each uploaded the other's verified number. */
	private Set<Account> friends(Account user) {
		Set<Account> friends = new HashSet<Account>();
		for (Account a : accounts.values()) {
			if (a != user && user.contacts.contains(a.phone) && a.contacts.contains(user.phone)) {
				friends.add(a);
			}
		}
		return friends;
	}

	/** Tally users whose number the user uploaded, and who are not friends yet. */
	private List<Account> suggested(Account user) {
		List<Account> suggested = new ArrayList<Account>();
		Set<Account> friends = friends(user);
		for (Account a : accounts.values()) {
			if (a != user && user.contacts.contains(a.phone) && !friends.contains(a)) {
				suggested.add(a);
			}
		}
		return suggested;
	}

	private Reply uploadContacts(Account user, JSONObject in) throws JSONException {
		if (user == null) {
			return json(200, result("Failure"));
		}
		JSONArray numbers = in.getJSONArray("phonenumbers");
		JSONArray users = new JSONArray();
		for (int i = 0; i < numbers.length(); i++) {
			user.contacts.add(numbers.getString(i));
			Account a = byPhone(numbers.getString(i));
			if (a != null && a != user) {
				users.put(new JSONObject().put("phonenumber", a.phone).put("username", a.uname));
			}
		}
		return json(200, new JSONObject().put("Result", users));
	}

	/** api/tags/<tag> adds or removes devices; api/push is sent to the devices its audience names. */
	private Reply push(HttpExchange exchange, String[] path, JSONObject in) throws JSONException {
		JSONObject record = new JSONObject().put("path", "/" + String.join("/", path)).put("body", in)
				.put("authorization", String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
		if (path.length > 2 && "tags".equals(path[1])) {
			Set<String> devices = tags.computeIfAbsent(path[2], t -> new HashSet<String>());
			JSONObject apids = in.getJSONObject("apids");
			for (String change : new String[] { "add", "remove" }) {
				JSONArray list = apids.optJSONArray(change);
				for (int i = 0; list != null && i < list.length(); i++) {
					if (change.equals("add")) {
						devices.add(list.getString(i));
					} else {
						devices.remove(list.getString(i));
					}
				}
			}
		} else {
			// This stub accepts any body that has an audience, while the push service also
			// requires notification and device_types and rejects a payload without them with 400.
			record.put("devices", new JSONArray(audience(in.get("audience"))));
		}
		pushes.add(record);
		return json(202, new JSONObject().put("ok", true));
	}

	private Set<String> audience(Object selector) throws JSONException {
		Set<String> all = new HashSet<String>();
		for (Set<String> devices : tags.values()) {
			all.addAll(devices);
		}
		if (!(selector instanceof JSONObject)) {
			return all;
		}
		JSONObject s = (JSONObject) selector;
		if (s.has("tag")) {
			return new HashSet<String>(tags.getOrDefault(s.getString("tag"), new HashSet<String>()));
		}
		if (s.has("NOT")) {
			all.removeAll(audience(s.get("NOT")));
			return all;
		}
		JSONArray parts = s.has("AND") ? s.getJSONArray("AND") : s.getJSONArray("OR");
		Set<String> devices = audience(parts.get(0));
		for (int i = 1; i < parts.length(); i++) {
			if (s.has("AND")) {
				devices.retainAll(audience(parts.get(i)));
			} else {
				devices.addAll(audience(parts.get(i)));
			}
		}
		return devices;
	}

	/** A profile picture made from the username: one solid colour of its own. */
	private Reply profileImage(String uname) {
		BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = picture.createGraphics();
		g.setColor(java.awt.Color.getHSBColor((uname.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(picture, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes(200, "image/png", png.toByteArray());
	}

	private Account sessionUser(HttpExchange exchange) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
			Matcher m = SESSION_COOKIE.matcher(header);
			while (m.find()) {
				if (sessions.containsKey(m.group(1))) {
					return sessions.get(m.group(1));
				}
			}
		}
		return null;
	}

	private Poll poll(String pid) {
		for (Poll p : polls) {
			if (p.pid.equals(pid)) {
				return p;
			}
		}
		return null;
	}

	private Account byUsername(String uname) {
		for (Account a : accounts.values()) {
			if (a.uname.equals(uname)) {
				return a;
			}
		}
		return null;
	}

	private Account byPhone(String number) {
		for (Account a : accounts.values()) {
			if (a.phone.equals(number)) {
				return a;
			}
		}
		return null;
	}

	private String code() {
		return String.valueOf(1000 + random.nextInt(9000));
	}

	private void text(String to, String message) {
		lastTexts.put(to, message);
		System.out.println("[backend stand-in] text to " + to + ": " + message);
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static JSONObject result(String result) throws JSONException {
		return new JSONObject().put("Result", result);
	}

	private static Reply json(int status, JSONObject body) {
		return bytes(status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Reply bytes(int status, String type, byte[] body) {
		Reply reply = new Reply();
		reply.status = status;
		reply.type = type;
		reply.body = body;
		return reply;
	}
}
