// Stands in for the app's real backend server, which can't be had: a small working replacement on
// the plain JDK that keeps everything in memory. Calls and replies: stubs/server/WIRE.md; operator calls
// and running it: stubs/server/README.md; seed data: stubs/server/seed.txt.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {
	// The app's fee rule (AppPreferences): per weighted character, per voice second, per photo,
	// per started call minute; a call needs this balance to start.
	static final long TEXT_FEE_PER_CHAR = 2, VOICE_FEE_PER_SECOND = 10, PHOTO_FEE = 300,
			CALL_FEE_PER_MINUTE = 1000, ON_CALL_MINI_BALANCE = 2000;
	static final int THUMBNAIL_SIZE = 200;
	static final String DEFAULT_SEED = "stubs/server/seed.txt";

	/** A failed call: the reply is {"success":false,"msg":msg}. */
	static class Fail extends Exception {
		Fail(String msg) {
			super(msg);
		}
	}

	static class Account {
		long id, balance;
		String tel, password, email = "", fullname = "", pic_url = "", from_lang, to_lang,
				qav_sig = UUID.randomUUID().toString(), push_type = "", push_token = "";
	}

	static class Msg {
		long messageid, userid, local_id, fee, translator_id;
		int length, status, verify_status;
		String from_lang, to_lang, from_content, to_content = "", status_text = "", file_type,
				file_path, create_date, update_date;
	}

	static class Volunteer {
		long id;
		String tel, fullname, lang1, lang2, last_online_time;
		boolean online;
	}

	static class Call {
		long id, user_id, agent_emp_id, fee;
		int charge_length, network_star, translator_star;
		String status, from_lang, to_lang, start_time = "", end_time = "", create_date, modified,
				comment = "";
		Instant started;
	}

	private final HttpServer http;
	private final ExecutorService executor;

	private int verCode;
	private String verName = "";
	private long signupBalance;
	private final List<String> langs = new ArrayList<>();
	private final List<String[]> qavLangs = new ArrayList<>();
	private final Map<Long, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Long> tokens = new HashMap<>();
	private final Map<Long, Msg> messages = new LinkedHashMap<>();
	private final Map<Long, Volunteer> volunteers = new LinkedHashMap<>();
	private final Map<Long, Call> calls = new LinkedHashMap<>();
	private final List<Map<String, Object>> recharges = new ArrayList<>(); // with "userid"
	private final List<Map<String, Object>> prices = new ArrayList<>();
	private final List<Map<String, Object>> questions = new ArrayList<>(); // with "userid"
	private final List<Map<String, Object>> clientMessages = new ArrayList<>();
	private final Map<String, String[]> helpPages = new HashMap<>(); // key -> title, text
	private final Map<String, byte[]> photos = new HashMap<>(), voices = new HashMap<>();
	private long nextUserId = 10001, nextMessageId = 1, nextCallId = 1, nextQuestionId = 1;

	private BackendServer(int port, String seedFile) throws IOException {
		loadSeed(seedFile);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on 127.0.0.1:port with the seed file at the given path. */
	public static BackendServer start(int port, String seedFile) throws IOException {
		return new BackendServer(port, seedFile);
	}

	/** Starts a server with stubs/server/seed.txt (relative to the working directory). */
	public static BackendServer start(int port) throws IOException {
		return start(port, DEFAULT_SEED);
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port, args.length > 1 ? args[1] : DEFAULT_SEED);
		System.out.println("backend listening on http://127.0.0.1:" + port + "/");
	}

	// ------------------------------------------------------------------ seed

	private void loadSeed(String seedFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
				case "version":
					verCode = Integer.parseInt(f[1]);
					verName = f[2];
					break;
				case "signup_balance":
					signupBalance = Long.parseLong(f[1]);
					break;
				case "lang":
					langs.add(f[1]);
					break;
				case "qavlang":
					qavLangs.add(new String[]{f[1], f[2]});
					break;
				case "user":
					Account a;
					try {
						a = createAccount(f[1], f[2]);
					} catch (Fail e) {
						throw new IOException(e.getMessage() + ": " + line);
					}
					a.fullname = f[3];
					a.from_lang = f[4];
					a.to_lang = f[5];
					break;
				case "volunteer":
					Volunteer v = new Volunteer();
					v.id = Long.parseLong(f[1]);
					v.tel = f[2];
					v.fullname = f[3];
					v.lang1 = f[4];
					v.lang2 = f[5];
					v.online = "online".equals(f[6]);
					v.last_online_time = now();
					volunteers.put(v.id, v);
					break;
				case "price":
					prices.add(Json.obj("id", f[1], "amount", Long.parseLong(f[2]), "price", f[3],
							"currency", f[4]));
					break;
				case "qa":
					questions.add(Json.obj("id", nextQuestionId++, "userid", 0L,
							"create_date", now(), "question", f[1], "answer", f[2]));
					break;
				case "help":
					helpPages.put(f[1], new String[]{f[2], f[3]});
					break;
				default:
					throw new IOException("unknown seed line: " + line);
			}
		}
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		Map<String, String> p = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			parseForm(new String(body, StandardCharsets.UTF_8), p);

		int code = 200;
		String contentType = "application/json; charset=utf-8";
		byte[] out;
		synchronized (this) { // one call at a time, reply written before the next call
			try {
				Object reply = route(path, p, body, ex);
				if (reply == null) {
					code = 404;
					out = Json.write(Json.obj("success", false, "msg", "not found"))
							.getBytes(StandardCharsets.UTF_8);
				} else if (reply instanceof byte[]) {
					contentType = path.endsWith(".png") ? "image/png"
							: path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg"
							: "application/octet-stream";
					out = (byte[]) reply;
				} else if (reply instanceof String) {
					contentType = "text/html; charset=utf-8";
					out = ((String) reply).getBytes(StandardCharsets.UTF_8);
				} else {
					out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
				}
			} catch (Fail e) {
				out = Json.write(Json.obj("success", false, "msg", e.getMessage()))
						.getBytes(StandardCharsets.UTF_8);
			} catch (RuntimeException e) {
				code = 400;
				out = Json.write(Json.obj("success", false, "msg", "bad request: " + e))
						.getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** A Map or List is sent as JSON, a String as HTML, a byte[] as a file; null is 404. */
	private Object route(String path, Map<String, String> p, byte[] body, HttpExchange ex)
			throws Fail {
		switch (path) {
			case "ver": {
				String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
				List<Object> pairs = new ArrayList<>();
				for (String[] l : qavLangs)
					pairs.add(Json.obj("lang1", l[0], "lang2", l[1]));
				return ok("verCode", verCode, "verName", verName,
						"signup_give_balance", signupBalance, "server_url", base,
						"qav_server_url", base, "qav_langs", pairs);
			}
			case "user/login":
				return login(p);
			case "user/signup": {
				Account a = createAccount(req(p, "tel"), req(p, "password"));
				return ok("user", user(a, newToken(a)));
			}
			case "user/get": {
				Account me = me(ex);
				if (num(p, "id") != me.id)
					throw new Fail("no such user");
				return ok("user", user(me, token(ex)));
			}
			case "user/change_password": {
				Account me = me(ex);
				if (!me.password.equals(req(p, "old_password")))
					throw new Fail("wrong password");
				me.password = checkPassword(req(p, "password"));
				return ok("user", user(me, token(ex)));
			}
			case "user/delete": {
				Account me = me(ex);
				accounts.remove(me.id);
				tokens.values().removeIf(id -> id == me.id);
				messages.values().removeIf(m -> m.userid == me.id);
				calls.values().removeIf(c -> c.user_id == me.id);
				recharges.removeIf(r -> (long) r.get("userid") == me.id);
				questions.removeIf(q -> (long) q.get("userid") == me.id);
				return ok();
			}
			case "user/change":
				return changeColumn(me(ex), p, token(ex));
			case "user/push_token": {
				Account me = me(ex);
				me.push_type = oneOf(req(p, "type"), "gcm", "baidu");
				me.push_token = req(p, "token");
				return ok();
			}
			case "message/translate":
				return ok("message", message(requestTranslate(me(ex), p)));
			case "message/verify": {
				Msg m = byLocalId(me(ex).id, num(p, "local_id"));
				if (m == null || m.status != 3)
					throw new Fail("only a translated message can be verified");
				if (m.verify_status > 0)
					throw new Fail("verification already requested");
				m.verify_status = 1;
				m.update_date = now();
				return ok("message", message(m));
			}
			case "message/by_local_ids": {
				Account me = me(ex);
				List<Object> list = new ArrayList<>();
				for (String id : req(p, "local_ids").split("[^0-9]+")) {
					Msg m = id.isEmpty() ? null : byLocalId(me.id, Long.parseLong(id));
					if (m != null)
						list.add(message(m));
				}
				return ok("data", list);
			}
			case "message/get": {
				Account me = me(ex);
				long id = num(p, "messageid");
				Msg m = messages.get(id);
				if (m == null || m.userid != me.id)
					m = byLocalId(me.id, id);
				if (m == null)
					throw new Fail("no such message");
				return ok("message", message(m));
			}
			case "message/history":
				return ok("data", history(me(ex), req(p, "month")));
			case "recharge/history": {
				long me = me(ex).id;
				List<Object> list = new ArrayList<>();
				for (Map<String, Object> r : recharges)
					if ((long) r.get("userid") == me)
						list.add(0, Json.obj("memo", r.get("memo"), "amount", r.get("amount"),
								"create_date", r.get("create_date")));
				return ok("data", list);
			}
			case "recharge/price":
				return ok("data", prices);
			case "client/message": {
				Long userid = tokens.get(token(ex));
				clientMessages.add(Json.obj("create_date", now(), "userid",
						userid == null ? 0L : userid, "msg", req(p, "msg")));
				return ok();
			}
			case "qa/list": {
				long me = me(ex).id;
				List<Object> list = new ArrayList<>();
				for (Map<String, Object> q : questions)
					if ((long) q.get("userid") == 0 || (long) q.get("userid") == me)
						list.add(0, Json.obj("id", q.get("id"), "create_date", q.get("create_date"),
								"question", q.get("question"), "answer", q.get("answer")));
				return ok("data", list);
			}
			case "qa/post":
				questions.add(Json.obj("id", nextQuestionId++, "userid", me(ex).id,
						"create_date", now(), "question", req(p, "question"), "answer", ""));
				return ok();
			case "files/upload":
				return ok("file_name", upload(me(ex), p, body));
			case "conversation/request":
				return requestCall(me(ex), p);
			case "conversation/begin": {
				Call c = call(me(ex), num(p, "conversation_id"));
				Volunteer v = volunteers.get(num(p, "agent_emp_id"));
				if (!"request".equals(c.status) || v == null)
					throw new Fail("conversation cannot begin");
				c.agent_emp_id = v.id;
				c.status = "begin";
				c.started = Instant.now();
				c.start_time = c.modified = now();
				return ok();
			}
			case "conversation/cancel": {
				Call c = call(me(ex), num(p, "conversation_id"));
				if (!"request".equals(c.status))
					throw new Fail("conversation cannot be cancelled");
				c.status = "cancel";
				c.modified = now();
				return ok();
			}
			case "conversation/end":
				endCall(me(ex), call(me(ex), num(p, "conversation_id")));
				return ok();
			case "conversation/user_feedback": {
				Call c = call(me(ex), num(p, "id"));
				c.network_star = (int) num(p, "network_star");
				c.translator_star = (int) num(p, "peer_star");
				c.comment = p.getOrDefault("comment", "");
				c.modified = now();
				return ok();
			}
			case "conversations": {
				long me = me(ex).id;
				List<Object> list = new ArrayList<>();
				for (Call c : calls.values())
					if (c.user_id == me)
						list.add(0, conversation(c));
				return list;
			}
			case "operator/messages": {
				List<Object> list = new ArrayList<>();
				for (Msg m : messages.values())
					if (!p.containsKey("status") || m.status == num(p, "status"))
						list.add(message(m));
				return ok("data", list);
			}
			case "operator/translate":
				return ok("message", message(translate(p)));
			case "operator/questions":
				return ok("data", questions);
			case "operator/answer": {
				for (Map<String, Object> q : questions)
					if ((long) q.get("id") == num(p, "id")) {
						q.put("answer", req(p, "answer"));
						return ok();
					}
				throw new Fail("no such question");
			}
			case "operator/volunteer": {
				Volunteer v = volunteers.get(num(p, "id"));
				if (v == null)
					throw new Fail("no such volunteer");
				v.online = num(p, "online") == 1;
				v.last_online_time = now();
				return ok();
			}
			case "operator/client_messages":
				return ok("data", clientMessages);
			case "operator/recharge": {
				Account a = byLogin(req(p, "tel"));
				if (a == null)
					throw new Fail("no such user");
				recharge(a, num(p, "amount"), p.getOrDefault("memo", "Recharge"));
				return ok("user", user(a, ""));
			}
			case "operator/version":
				verCode = (int) num(p, "verCode");
				verName = req(p, "verName");
				return ok();
			default:
				if (path.startsWith("conversations/"))
					return conversation(call(me(ex), Long.parseLong(path.substring(14))));
				if (path.startsWith("files/"))
					return file(path.substring(6));
				if (path.startsWith("help/"))
					return help(path.substring(5));
				return null;
		}
	}

	// ------------------------------------------------------------------ accounts

	private Account createAccount(String tel, String password) throws Fail {
		if (byLogin(tel) != null)
			throw new Fail("this phone number is already registered");
		Account a = new Account();
		a.id = nextUserId++;
		a.tel = tel;
		a.password = checkPassword(password);
		a.from_lang = langs.isEmpty() ? "" : langs.get(0);
		a.to_lang = langs.size() < 2 ? "" : langs.get(1);
		accounts.put(a.id, a);
		recharge(a, signupBalance, "Sign-up bonus");
		return a;
	}

	private static String checkPassword(String password) throws Fail {
		if (password.length() < 6)
			throw new Fail("the password needs at least 6 characters");
		return password;
	}

	private Object login(Map<String, String> p) throws Fail {
		Account a = byLogin(req(p, "tel"));
		String password = req(p, "password");
		boolean match = a != null && ("1".equals(p.get("encrypt"))
				? md5(a.password).equalsIgnoreCase(password) : a.password.equals(password));
		if (!match)
			throw new Fail("wrong phone number or password");
		return ok("user", user(a, newToken(a)));
	}

	private Account byLogin(String login) {
		for (Account a : accounts.values())
			if (a.tel.equals(login) || a.email.equals(login) && !login.isEmpty())
				return a;
		return null;
	}

	private String newToken(Account a) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, a.id);
		return token;
	}

	private static String token(HttpExchange ex) {
		String token = ex.getRequestHeaders().getFirst("X-Token");
		return token == null ? "" : token;
	}

	private Account me(HttpExchange ex) throws Fail {
		Long id = tokens.get(token(ex));
		Account a = id == null ? null : accounts.get(id);
		if (a == null)
			throw new Fail("please log in");
		return a;
	}

	private Object changeColumn(Account me, Map<String, String> p, String token) throws Fail {
		if (!"change_column".equals(p.get("action")))
			throw new Fail("unknown action");
		String value = p.getOrDefault("value", "");
		switch (req(p, "column")) {
			case "email":
				Account other = byLogin(value);
				if (other != null && other != me)
					throw new Fail("this e-mail is already in use");
				me.email = value;
				break;
			case "fullname":
				me.fullname = value;
				break;
			case "pic_url":
				if (!photos.containsKey("original/" + value))
					throw new Fail("no such picture");
				me.pic_url = value;
				break;
			case "from_lang":
				me.from_lang = oneOf(value, langs.toArray(new String[0]));
				break;
			case "to_lang":
				me.to_lang = oneOf(value, langs.toArray(new String[0]));
				break;
			default:
				throw new Fail("this column cannot be changed");
		}
		return ok("user", user(me, token));
	}

	private void recharge(Account a, long amount, String memo) {
		a.balance += amount;
		recharges.add(Json.obj("userid", a.id, "memo", memo, "amount", amount,
				"create_date", now()));
	}

	private static Map<String, Object> user(Account a, String token) {
		return Json.obj("id", a.id, "tel", a.tel, "email", a.email, "fullname", a.fullname,
				"pic_url", a.pic_url, "balance", a.balance, "qav_id", "u_" + a.id,
				"qav_sig", a.qav_sig, "token", token, "from_lang", a.from_lang,
				"to_lang", a.to_lang);
	}

	// ------------------------------------------------------------------ messages

	static long fee(String fileType, int length) {
		switch (fileType) {
			case "voice":
				return VOICE_FEE_PER_SECOND * length;
			case "photo":
				return PHOTO_FEE;
			default:
				return TEXT_FEE_PER_CHAR * length;
		}
	}

	private Msg requestTranslate(Account me, Map<String, String> p) throws Fail {
		long localId = num(p, "local_id");
		Msg m = byLocalId(me.id, localId);
		if (m != null)
			return m; // sent again: the request stands as it is
		String fileType = oneOf(req(p, "file_type"), "text", "voice", "photo");
		m = new Msg();
		m.from_lang = oneOf(req(p, "from_lang"), langs.toArray(new String[0]));
		m.to_lang = oneOf(req(p, "to_lang"), langs.toArray(new String[0]));
		if (m.from_lang.equals(m.to_lang))
			throw new Fail("choose two different languages");
		m.file_type = fileType;
		m.from_content = p.getOrDefault("from_content", "");
		m.file_path = p.getOrDefault("file_path", "");
		m.length = (int) num(p, "from_content_length");
		if ("text".equals(fileType) ? m.from_content.trim().isEmpty()
				: !("voice".equals(fileType) ? voices : photos).containsKey(
						("voice".equals(fileType) ? "" : "original/") + m.file_path))
			throw new Fail("nothing to translate");
		if (me.balance < fee(fileType, m.length))
			throw new Fail("insufficient balance");
		m.messageid = nextMessageId++;
		m.userid = me.id;
		m.local_id = localId;
		m.status = 1;
		m.create_date = m.update_date = now();
		messages.put(m.messageid, m);
		return m;
	}

	/** Operator: the translation of a requested message (charged now), or of a verify request. */
	private Msg translate(Map<String, String> p) throws Fail {
		Msg m = messages.get(num(p, "messageid"));
		if (m == null)
			throw new Fail("no such message");
		m.translator_id = p.containsKey("translator_id") ? num(p, "translator_id") : 1;
		if ("1".equals(p.get("cannot")) && m.status == 1) {
			m.status = 8;
		} else if (m.status == 1) {
			Account a = accounts.get(m.userid);
			m.to_content = req(p, "to_content");
			m.fee = fee(m.file_type, m.length);
			a.balance -= m.fee;
			m.status = 3;
		} else if (m.status == 3 && m.verify_status == 1) {
			m.to_content = req(p, "to_content");
			m.verify_status = 2;
		} else {
			throw new Fail("the message is not waiting for a translation");
		}
		m.update_date = now();
		return m;
	}

	private Msg byLocalId(long userid, long localId) {
		for (Msg m : messages.values())
			if (m.userid == userid && m.local_id == localId)
				return m;
		return null;
	}

	private static Map<String, Object> message(Msg m) {
		return Json.obj("messageid", m.messageid, "local_id", m.local_id, "userid", m.userid,
				"to_userid", 0, "translator_id", m.translator_id, "from_lang", m.from_lang,
				"to_lang", m.to_lang, "from_content", m.from_content,
				"from_content_length", m.length, "to_content", m.to_content,
				"status_text", m.status_text, "fee", m.fee, "auto_translate", 0,
				"to_user_fee", 0, "verify_status", m.verify_status, "message_status", m.status,
				"create_date", m.create_date, "update_date", m.update_date,
				"file_path", m.file_path, "file_type", m.file_type);
	}

	private List<Object> history(Account me, String month) {
		List<Object> list = new ArrayList<>();
		for (Msg m : messages.values())
			if (m.userid == me.id && m.create_date.startsWith(month))
				list.add(Json.obj("id", m.messageid, "create_date", m.create_date,
						"from_content", m.from_content, "to_content", m.to_content, "fee", m.fee,
						"file_type", m.file_type, "file_path", m.file_path,
						"from_lang", m.from_lang, "to_lang", m.to_lang));
		for (Call c : calls.values())
			if (c.user_id == me.id && "end".equals(c.status) && c.create_date.startsWith(month))
				list.add(Json.obj("id", c.id, "create_date", c.create_date, "from_content", "",
						"to_content", "", "fee", c.fee, "file_type", "call", "file_path", "",
						"from_lang", c.from_lang, "to_lang", c.to_lang));
		list.sort((a, b) -> ((String) ((Map<?, ?>) b).get("create_date"))
				.compareTo((String) ((Map<?, ?>) a).get("create_date")));
		return list;
	}

	// ------------------------------------------------------------------ calls

	private Object requestCall(Account me, Map<String, String> p) throws Fail {
		String lang1 = req(p, "lang1"), lang2 = req(p, "lang2");
		if (me.balance < ON_CALL_MINI_BALANCE)
			throw new Fail("balance2000");
		Call c = new Call();
		c.id = nextCallId++;
		c.user_id = me.id;
		c.status = "request";
		c.from_lang = lang1;
		c.to_lang = lang2;
		c.create_date = c.modified = now();
		calls.put(c.id, c);
		List<Object> offered = new ArrayList<>();
		for (Volunteer v : volunteers.values())
			if (v.online && !busy(v) && (v.lang1.equals(lang1) && v.lang2.equals(lang2)
					|| v.lang1.equals(lang2) && v.lang2.equals(lang1)))
				offered.add(Json.obj("agent_emp_id", v.id, "tel", v.tel, "fullname", v.fullname,
						"last_online_time", v.last_online_time, "pic_url", ""));
		return ok("conversation_id", c.id, "data", offered);
	}

	private boolean busy(Volunteer v) {
		for (Call c : calls.values())
			if ("begin".equals(c.status) && c.agent_emp_id == v.id)
				return true;
		return false;
	}

	/** Charges every started minute since begin; a call that never began costs nothing. */
	private void endCall(Account me, Call c) throws Fail {
		if ("begin".equals(c.status)) {
			long millis = Duration.between(c.started, Instant.now()).toMillis();
			c.charge_length = (int) ((millis + 999) / 1000);
			c.fee = (c.charge_length + 59) / 60 * CALL_FEE_PER_MINUTE;
			me.balance -= c.fee;
			c.end_time = now();
		} else if (!"request".equals(c.status)) {
			throw new Fail("conversation already closed");
		}
		c.status = "end";
		c.modified = now();
	}

	private Call call(Account me, long id) throws Fail {
		Call c = calls.get(id);
		if (c == null || c.user_id != me.id)
			throw new Fail("no such conversation");
		return c;
	}

	private static Map<String, Object> conversation(Call c) {
		return Json.obj("id", c.id, "user_id", c.user_id, "status", c.status,
				"from_lang", c.from_lang, "to_lang", c.to_lang, "agent_emp_id", c.agent_emp_id,
				"start_time", c.start_time, "end_time", c.end_time,
				"start_charge_time", c.start_time, "end_charge_time", c.end_time,
				"charge_length", c.charge_length, "fee", c.fee, "translator_fee", c.fee,
				"create_date", c.create_date, "modified", c.modified,
				"user_network_star", c.network_star, "user_translator_star", c.translator_star,
				"user_comment", c.comment, "translator_network_star", 0,
				"translator_user_star", 0, "translator_comment", "");
	}

	// ------------------------------------------------------------------ files and pages

	private String upload(Account me, Map<String, String> p, byte[] body) throws Fail {
		String kind = oneOf(req(p, "kind"), "photo", "voice");
		if (body.length == 0)
			throw new Fail("empty file");
		String original = p.getOrDefault("name", "");
		int dot = original.lastIndexOf('.');
		String name = kind + "_" + me.id + "_" + UUID.randomUUID().toString().replace("-", "")
				+ (dot < 0 ? "" : original.substring(dot).toLowerCase());
		if ("voice".equals(kind)) {
			voices.put(name, body);
		} else {
			photos.put("original/" + name, body);
			photos.put("thumbnail/" + name, thumbnail(body, name.endsWith(".png") ? "png" : "jpg"));
		}
		return name;
	}

	private byte[] file(String path) {
		return path.startsWith("voice/") ? voices.get(path.substring(6)) : photos.get(path);
	}

	/** The picture scaled to fit THUMBNAIL_SIZE; the bytes as they are when not a picture. */
	private static byte[] thumbnail(byte[] data, String format) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			if (img == null || img.getWidth() <= THUMBNAIL_SIZE && img.getHeight() <= THUMBNAIL_SIZE)
				return data;
			double scale = Math.min((double) THUMBNAIL_SIZE / img.getWidth(),
					(double) THUMBNAIL_SIZE / img.getHeight());
			BufferedImage small = new BufferedImage(Math.max(1, (int) (img.getWidth() * scale)),
					Math.max(1, (int) (img.getHeight() * scale)),
					"png".equals(format) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			Graphics2D g = small.createGraphics();
			g.drawImage(img, 0, 0, small.getWidth(), small.getHeight(), null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(small, format, out);
			return out.toByteArray();
		} catch (IOException e) {
			return data;
		}
	}

	private String help(String key) {
		String title, text;
		if ("ttt_fee_introduction".equals(key)) {
			title = "Fees";
			text = "Text: " + TEXT_FEE_PER_CHAR + " per character. Voice: " + VOICE_FEE_PER_SECOND
					+ " per second. Photo: " + PHOTO_FEE + " each. Call with a volunteer: "
					+ CALL_FEE_PER_MINUTE + " per started minute; a call needs a balance of "
					+ ON_CALL_MINI_BALANCE + ". A new account receives " + signupBalance + ".";
		} else if (helpPages.containsKey(key)) {
			title = helpPages.get(key)[0];
			text = helpPages.get(key)[1];
		} else {
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
				+ "</title></head><body><h1>" + escape(title) + "</h1><p>" + escape(text)
				+ "</p></body></html>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ------------------------------------------------------------------ helpers

	private static Map<String, Object> ok(Object... keyValues) {
		Map<String, Object> reply = Json.obj("success", true);
		reply.putAll(Json.obj(keyValues));
		return reply;
	}

	private static String req(Map<String, String> p, String key) throws Fail {
		String value = p.get(key);
		if (value == null || value.trim().isEmpty())
			throw new Fail(key + " is missing");
		return value.trim();
	}

	private static long num(Map<String, String> p, String key) throws Fail {
		try {
			return Long.parseLong(req(p, key));
		} catch (NumberFormatException e) {
			throw new Fail(key + " is not a number");
		}
	}

	private static String oneOf(String value, String... allowed) throws Fail {
		for (String a : allowed)
			if (a.equals(value))
				return value;
		throw new Fail("unsupported value: " + value);
	}

	private static String now() {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(
				Instant.now().atOffset(ZoneOffset.UTC));
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
