/*
 * Stands in for the app's HTTP backend: the *.ashx paths and the other paths the app builds from
 * its web_server_url setting (registration, login, profiles, avatars, search, contacts, history
 * and flags, group chats, attachments, balance, rates, voicemail, push tokens, presence,
 * provisioning). A small working server on 127.0.0.1 (plain JDK com.sun.net.httpserver) that
 * keeps its state in memory and answers in the forms the app's client code reads. The shop (under
 * the shop_url and shop_payment_url settings) is billing: it lists amounts and hands out
 * transaction ids, but a purchase is never granted. Payment and top-up pages are not served.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Store.Account;

public final class Backend {

	private static final Pattern GROUP_PATH = Pattern.compile("/groupchat/([^/]+)/(conference/invite|conference/status|video)");
	private static final Pattern PROVISIONING_PATH = Pattern.compile("/ps/get/+([^/]+)\\.xml");

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	final Store store = new Store();

	private Backend(HttpServer server) {
		this.server = server;
	}

	/** Starts the server on a free port of 127.0.0.1. */
	public static Backend start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final Backend backend = new Backend(server);
		server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				backend.handle(exchange);
			}
		});
		server.setExecutor(backend.executor);
		server.start();
		return backend;
	}

	/** The base URL to put into the app's web_server_url setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The last code texted to the number, as the phone receives it, or null. */
	public String lastSms(String number) {
		synchronized (store) {
			return store.sms.get(number);
		}
	}

	/** The push token pn.ashx keeps for the login ("" after "NULL"), or null when there is no such account. */
	public String pushToken(String login) {
		synchronized (store) {
			Store.Account account = store.byLogin(login);
			return account == null ? null : account.pushToken;
		}
	}

	/** Web portal logins sent by QR code to /send, each as "<scanned data> <login>". */
	public List<String> webLogins() {
		synchronized (store) {
			return new ArrayList<>(store.webLogins);
		}
	}

	/** The number an account named through reco.ashx as the one who invited it, or null. */
	public String invitedBy(String login) {
		synchronized (store) {
			Store.Account account = store.byLogin(login);
			return account == null ? null : account.invitedBy;
		}
	}

	/** The voicemail greeting the account uploaded through voicemail/greeting, or null. */
	public byte[] greeting(String login) {
		synchronized (store) {
			Store.Account account = store.byLogin(login);
			return account == null ? null : account.greeting;
		}
	}

	/** An operator hands out a provisioning code for an account; ps/get answers it once. */
	public void addProvisioningCode(String code, String login) {
		synchronized (store) {
			store.provisioningCodes.put(code, login);
		}
	}

	private final Map<String, String> nextAnswers = new LinkedHashMap<>();

	/**
	 * The next request to the path gets this plain-text answer (a status code the app reads, such
	 * as 414 when the SMS gateway is busy), as the real server gives in states this one never has.
	 */
	public void answerNext(String path, String text) {
		synchronized (store) {
			nextAnswers.put(path, text);
		}
	}

	/**
	 * A one-to-one chat message as the SIP server logs it into both parties' history (the message
	 * itself goes through the SIP engine stand-in): "out" for the sender, "in" for the recipient,
	 * each naming the other party, in state sent, free ("sn" on) as between two app users. Its
	 * getMessageInfo has it sent and delivered then, and read once the recipient's setRead names
	 * it. Returns the message id.
	 */
	public String logMessage(String fromLogin, String toLogin, String body) {
		synchronized (store) {
			String mid = String.valueOf(store.nextId());
			String date = now("yyyy-MM-dd HH:mm:ss");
			JsonObject info = new JsonObject();
			info.addProperty("st", date);
			info.addProperty("cf", date);
			store.messageInfo.put(mid, info);
			for (String login : new String[]{fromLogin, toLogin}) {
				Account party = store.byLogin(login);
				if (party == null) {
					continue;
				}
				boolean sender = login.equals(fromLogin);
				JsonObject event = new JsonObject();
				event.addProperty("id", store.nextId());
				event.addProperty("mid", mid);
				event.addProperty("s", "m");
				event.addProperty("rs", sender ? toLogin : fromLogin);
				event.addProperty("sb", sender ? "out" : "in");
				event.addProperty("sdt", date);
				event.addProperty("mb", body);
				event.addProperty("ms", "s");
				event.addProperty("sn", "on");
				party.events.add(event);
			}
			return mid;
		}
	}

	/**
	 * A voicemail a caller left for the account, as the voicemail server logs it into the
	 * account's history (the message-waiting NOTIFY goes through the SIP engine stand-in): new,
	 * incoming from the caller, cd its length in seconds. Returns its mid, the message's number in
	 * the voicemail box.
	 */
	public String logVoicemail(String from, String toLogin, int seconds) {
		synchronized (store) {
			String mid = String.valueOf(store.nextId());
			JsonObject event = new JsonObject();
			event.addProperty("id", store.nextId());
			event.addProperty("mid", mid);
			event.addProperty("s", "v");
			event.addProperty("rs", from);
			event.addProperty("sb", "in");
			event.addProperty("sdt", now("yyyy-MM-dd HH:mm:ss"));
			event.addProperty("cd", seconds);
			event.addProperty("new", 1);
			store.byLogin(toLogin).events.add(event);
			return mid;
		}
	}

	// ---- plumbing

	private static final class Res {
		int status = 200;
		String type = "text/plain; charset=utf-8";
		byte[] body = new byte[0];
		final Map<String, String> headers = new LinkedHashMap<>();
	}

	private static Res text(String text) {
		Res res = new Res();
		res.body = text.getBytes(StandardCharsets.UTF_8);
		return res;
	}

	private static Res json(JsonElement json) {
		Res res = text(json.toString());
		res.type = "application/json; charset=utf-8";
		return res;
	}

	private static Res bytes(byte[] data, String type) {
		Res res = new Res();
		res.body = data;
		res.type = type;
		return res;
	}

	private static Res status(int status) {
		Res res = text(String.valueOf(status));
		res.status = status;
		return res;
	}

	private static Res unauthorized() {
		Res res = status(401);
		res.headers.put("WWW-Authenticate", "Basic realm=\"backend\"");
		return res;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Res res;
		try {
			Req req = new Req(exchange);
			synchronized (store) {
				res = route(req);
			}
		} catch (RuntimeException e) {
			res = status(500);
		}
		for (Map.Entry<String, String> header : res.headers.entrySet()) {
			exchange.getResponseHeaders().add(header.getKey(), header.getValue());
		}
		exchange.getResponseHeaders().set("Content-Type", res.type);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(res.status, head || res.body.length == 0 ? -1 : res.body.length);
		if (!head && res.body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(res.body);
		}
		exchange.close();
	}

	private Res route(Req r) {
		String path = r.path;
		if (nextAnswers.containsKey(path)) {
			return text(nextAnswers.remove(path));
		}
		switch (path) {
			case "/register.ashx": return register(r, false);
			case "/spn.ashx": return register(r, true);
			case "/ds.ashx": return registrationStatus(r);
			case "/nc.ashx": return registrationEmail(r);
			case "/authorize.ashx": return authorize(r);
			case "/profile.ashx": return profile(r);
			case "/pd.ashx": return profileUpdate(r);
			case "/un.ashx": return username(r);
			case "/scp.ashx": return numberAndPassword(r);
			case "/balance.ashx": return balance(r);
			case "/rates.ashx": return rates(r);
			case "/search.ashx": return search(r);
			case "/contacts.ashx": return contacts(r);
			case "/ch.ashx":
			case "/history": return history(r);
			case "/v2/history/events/flags": return flags(r);
			case "/v2/history/events/flags/threads": return threadFlags(r);
			case "/gch.ashx": return groupChat(r);
			case "/attachment-chunk": return attachmentCreate(r);
			case "/download.ashx": return attachmentDownloadOld(r);
			case "/pn.ashx": return pushToken(r);
			case "/vm.ashx": return voicemail(r);
			case "/voicemail/greeting": return greeting(r);
			case "/reco.ashx": return recommendations(r);
			case "/remove.ashx": return remove(r);
			case "/pl.ashx": return plans(r);
			case "/hello.ashx": return hello(r);
			case "/avatar.ashx": return avatar(r);
			case "/presence": return presence(r);
			case "/send": return qrLogin(r);
			case "/wsOnlineShop.asmx": return shopAmounts();
			case "/osand/android.start": return shopTransaction();
			case "/osand/android.finalize": return status(402);
			default: break;
		}
		if (path.startsWith("/attachment-chunk/")) {
			return attachmentChunk(r, path.substring("/attachment-chunk/".length()));
		}
		if (path.startsWith("/attachment/thumbnail/")) {
			return attachmentGet(r, path.substring("/attachment/thumbnail/".length()), true);
		}
		if (path.startsWith("/attachment/")) {
			String id = path.substring("/attachment/".length());
			return "PUT".equals(r.method) ? attachmentRecipients(r, id) : attachmentGet(r, id, false);
		}
		if (path.startsWith("/avatar/video/thumbnail/")) {
			return videoThumbnail(r, path.substring("/avatar/video/thumbnail/".length()));
		}
		if (path.startsWith("/avatar/video/")) {
			return video(r, path.substring("/avatar/video/".length()));
		}
		Matcher group = GROUP_PATH.matcher(path);
		if (group.matches()) {
			return groupPath(r, group.group(1), group.group(2));
		}
		Matcher provisioning = PROVISIONING_PATH.matcher(path);
		if (provisioning.matches()) {
			return provisioning(provisioning.group(1));
		}
		return status(404);
	}

	// ---- who is asking

	/** The account named by the l and p fields, or else by a Basic Authorization header. */
	private Account user(Req r) {
		String login = r.param("l");
		if (login != null) {
			Account account = store.byLogin(login);
			return account != null && account.password.equals(r.param("p")) ? account : null;
		}
		return headerUser(r);
	}

	private Account headerUser(Req r) {
		for (String[] credentials : r.basicCredentials()) {
			Account account = store.byLogin(credentials[0]);
			if (account != null && account.password.equals(credentials[1])) {
				return account;
			}
		}
		return null;
	}

	private static String nz(String value) {
		return value == null ? "" : value;
	}

	private static String digits(String value) {
		return nz(value).replaceAll("[^0-9]", "");
	}

	/** A group member as the app names it: a login, or the phone number of a contact it picked. */
	private Account memberAccount(String id) {
		Account account = store.byLogin(id);
		return account != null ? account : store.byNumber(digits(id));
	}

	private static String now(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	private static JsonElement parse(String text) {
		try {
			return new JsonParser().parse(nz(text));
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	private static JsonObject parseObject(String text) {
		JsonElement element = parse(text);
		return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
	}

	private static List<String> strings(JsonElement array) {
		List<String> result = new ArrayList<>();
		if (array != null && array.isJsonArray()) {
			for (JsonElement element : array.getAsJsonArray()) {
				result.add(element.isJsonObject() ? nz(optString(element.getAsJsonObject(), "l")) : element.getAsString());
			}
		}
		return result;
	}

	private static String optString(JsonObject object, String key) {
		JsonElement element = object.get(key);
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	// ---- registration and login

	/**
	 * register.ashx and spn.ashx. The code field picks the step: "-3" an account by username,
	 * "-4" a login by number on this device, a password field the code check of step two, else
	 * step one, which texts a new code to the number.
	 */
	private Res register(Req r, boolean changeNumber) {
		Account caller = null;
		if (changeNumber) {
			caller = headerUser(r);
			if (caller == null) {
				return unauthorized();
			}
		}
		String code = nz(r.param("code"));
		String number = digits(r.param("pn"));
		String udid = nz(r.param("udid"));
		if ("-3".equals(code)) {
			String username = nz(r.param("un"));
			String email = nz(r.param("em"));
			if (username.isEmpty() || store.byUsername(username) != null) {
				return text("408");
			}
			if (!email.contains("@")) {
				return text("409");
			}
			if (store.byEmail(email) != null) {
				return text("410");
			}
			Account account = store.create(null, nz(r.param("up")));
			account.username = username;
			account.email = email;
			return text("201");
		}
		if ("-4".equals(code)) {
			Account account = store.byNumber(number);
			if (account != null) {
				if (!account.udid.equals(udid)) {
					return text("403");
				}
				JsonObject credentials = new JsonObject();
				credentials.addProperty("l", account.login);
				credentials.addProperty("p", account.password);
				return json(credentials);
			}
		}
		if (r.param("p") != null) {
			Store.Pending pending = store.pendingByNumber.get(number);
			if (pending == null || !pending.udid.equals(udid)) {
				return text("405");
			}
			if (!pending.code.equals(code)) {
				// 405 is the app's "wrong authorisation code"; 412 it reads as too many attempts.
				return text("405");
			}
			store.pendingByNumber.remove(number);
			Account account = changeNumber ? caller : store.byNumber(number);
			if (account == null) {
				account = store.create(null, r.param("p"));
			} else if (!changeNumber) {
				account.password = r.param("p");
			}
			account.number = number;
			account.udid = udid;
			account.countryCode = nz(pending.countryCode);
			account.countryIso = nz(pending.countryIso);
			if (!pending.email.isEmpty()) {
				account.email = pending.email;
			}
			return text(changeNumber ? "200" : account.login);
		}
		if (!number.matches("[0-9]{6,15}")) {
			return text("422");
		}
		Account owner = store.byNumber(number);
		if (changeNumber && owner != null && owner != caller) {
			return text("403");
		}
		Store.Pending pending = new Store.Pending();
		pending.number = number;
		pending.udid = udid;
		pending.countryCode = r.param("cc");
		pending.countryIso = r.param("cn");
		pending.code = store.newCode();
		store.pendingByNumber.put(number, pending);
		store.sms.put(number, pending.code);
		return text("201");
	}

	/** ds.ashx: whether the code for this device's number went out (c 0) or nothing waits (c 4). */
	private Res registrationStatus(Req r) {
		String udid = nz(r.param("udid"));
		JsonObject result = new JsonObject();
		boolean sent = false;
		for (Store.Pending pending : store.pendingByNumber.values()) {
			sent |= pending.udid.equals(udid);
		}
		result.addProperty("s", sent ? "code sent" : "no registration");
		result.addProperty("c", sent ? "0" : "4");
		return json(result);
	}

	/** nc.ashx: an email for the number being registered. */
	private Res registrationEmail(Req r) {
		String email = nz(r.param("em"));
		String number = digits(r.param("pn"));
		if (!email.contains("@")) {
			return text("409");
		}
		Store.Pending pending = store.pendingByNumber.get(number);
		Account account = store.byNumber(number);
		if (pending != null) {
			pending.email = email;
		} else if (account != null) {
			account.email = email;
		} else {
			return text("404");
		}
		return text("200");
	}

	/**
	 * authorize.ashx: username (or login) and password (the one set through scp.ashx, else the SIP
	 * password) give the account's credentials.
	 */
	private Res authorize(Req r) {
		Account account = store.byUsername(nz(r.param("un")));
		if (account == null) {
			return text("400");
		}
		if (!(account.userPassword.isEmpty() ? account.password : account.userPassword).equals(r.param("up"))) {
			return text("406");
		}
		JsonObject credentials = new JsonObject();
		credentials.addProperty("l", account.login);
		credentials.addProperty("p", account.password);
		return json(credentials);
	}

	// ---- profile

	private Res profile(Req r) {
		Account a = user(r);
		// Another user's login, sent without a password, is answered with that account's public fields.
		Account other = a == null && nz(r.param("p")).isEmpty() ? store.byLogin(r.param("l")) : null;
		if (a == null && other == null) {
			return text("406");
		}
		Account shown = a != null ? a : other;
		JsonObject p = new JsonObject();
		p.addProperty("fn", shown.firstName);
		p.addProperty("ln", shown.lastName);
		p.addProperty("co", shown.countryIso);
		p.addProperty("cc", shown.countryCode);
		p.addProperty("ci", shown.city);
		p.addProperty("sx", shown.sex);
		p.addProperty("bd", shown.birthday.isEmpty() ? "1900-01-01" : shown.birthday);
		if (a != null) {
			p.addProperty("em", a.email);
			p.addProperty("tz", a.timeZone);
			p.addProperty("sp", a.sharePhone ? 1 : 0);
			p.addProperty("pn", a.number);
			p.addProperty("un", a.username);
		}
		return json(p);
	}

	/** pd.ashx: the whole profile when fn is sent, else just the email. "NULL" clears a field. */
	private Res profileUpdate(Req r) {
		Account a = user(r);
		if (a == null) {
			return text("406");
		}
		if (r.param("fn") != null) {
			a.firstName = field(r, "fn");
			a.lastName = field(r, "ln");
			a.countryIso = field(r, "co");
			a.city = field(r, "ci");
			a.sex = field(r, "sx");
			a.birthday = field(r, "bd");
			a.sharePhone = "1".equals(r.param("sp"));
			try {
				a.timeZone = Integer.parseInt(nz(r.param("tz")));
			} catch (NumberFormatException ignored) {
			}
		}
		String email = field(r, "em");
		if (!email.isEmpty()) {
			Account other = store.byEmail(email);
			if (!email.contains("@")) {
				return text("409");
			}
			if (other != null && other != a) {
				return text("410");
			}
		}
		if (r.param("em") != null) {
			a.email = email;
		}
		return text("200");
	}

	private static String field(Req r, String name) {
		String value = nz(r.param(name));
		return "NULL".equals(value) ? "" : value;
	}

	/** un.ashx: 405 a malformed username, 408 one taken by another account, 200 set. */
	private Res username(Req r) {
		Account a = user(r);
		if (a == null) {
			return text("406");
		}
		String username = nz(r.param("un"));
		if (!username.matches("[A-Za-z0-9._-]{3,32}")) {
			return text("405");
		}
		Account other = store.byUsername(username);
		if (other != null && other != a) {
			return text("408");
		}
		a.username = username;
		return text("200");
	}

	/**
	 * scp.ashx, the account's own password for ID login (the SIP password stays): no fields asks
	 * whether one is set (437) or not (438); np alone sets the first one; op and np change it (440
	 * a wrong old password). 439 an unknown login.
	 */
	private Res numberAndPassword(Req r) {
		Account a = headerUser(r);
		if (a == null) {
			return text("439");
		}
		String newValue = r.param("np");
		if (newValue == null) {
			return text(a.userPassword.isEmpty() ? "438" : "437");
		}
		if (r.param("op") != null && !a.userPassword.equals(r.param("op"))) {
			return text("440");
		}
		a.userPassword = newValue;
		return text("200");
	}

	// ---- balance and rates

	private Res balance(Req r) {
		Account a = user(r);
		if (a == null) {
			return r.param("l") != null ? text("406") : unauthorized();
		}
		JsonObject balance = new JsonObject();
		balance.addProperty("bt", Currency.getInstance(Store.CURRENCY).getSymbol(Locale.US) + String.format(Locale.US, "%.2f", a.balance));
		balance.addProperty("bv", a.balance);
		balance.addProperty("bc", Store.CURRENCY);
		return json(balance);
	}

	/**
	 * rates.ashx: n gives the destination and price for that number; cc lists every destination
	 * of that country code.
	 */
	private Res rates(Req r) {
		Account a = user(r);
		if (a == null) {
			return r.param("l") != null ? text("406") : unauthorized();
		}
		JsonObject result = new JsonObject();
		if (r.param("n") != null) {
			String[] rate = Store.rateFor(digits(r.param("n")).replaceFirst("^0+", ""));
			if (rate != null) {
				JsonObject call = new JsonObject();
				call.addProperty("r", rate[2]);
				call.addProperty("d", rate[1]);
				JsonObject sms = new JsonObject();
				sms.addProperty("r", rate[3]);
				result.add("cr", call);
				result.add("sr", sms);
			}
			return json(result);
		}
		String country = digits(r.param("cc"));
		if (country.isEmpty()) {
			return text("405");
		}
		JsonArray calls = new JsonArray();
		JsonArray texts = new JsonArray();
		for (String[] rate : Store.RATES) {
			if (rate[0].startsWith(country)) {
				JsonObject call = new JsonObject();
				call.addProperty("d", rate[1]);
				call.addProperty("r", rate[2]);
				calls.add(call);
				JsonObject sms = new JsonObject();
				sms.addProperty("d", rate[1]);
				sms.addProperty("r", rate[3]);
				texts.add(sms);
			}
		}
		result.add("cr", calls);
		result.add("sr", texts);
		return json(result);
	}

	// ---- search and contacts

	private Res search(Req r) {
		JsonArray found = new JsonArray();
		for (Account a : store.accounts.values()) {
			boolean match;
			boolean byNumber = false;
			if (r.param("un") != null) {
				match = a.username.equalsIgnoreCase(r.param("un")) || a.login.equals(r.param("un"));
			} else if (r.param("em") != null) {
				match = !a.email.isEmpty() && a.email.equalsIgnoreCase(r.param("em"));
			} else if (r.param("pn") != null) {
				String number = digits(r.param("pn"));
				match = !number.isEmpty() && !a.number.isEmpty() && (a.number.endsWith(number) || number.endsWith(a.number));
				byNumber = match;
			} else {
				String query = nz(r.param("q")).toLowerCase(Locale.US);
				match = !query.isEmpty() && (a.firstName + " " + a.lastName + " " + a.username + " " + a.login + " " + a.email)
						.toLowerCase(Locale.US).contains(query);
			}
			if (match) {
				found.add(userJson(a, byNumber || a.sharePhone));
			}
		}
		return json(found);
	}

	private static JsonObject userJson(Account a, boolean withNumber) {
		JsonObject user = new JsonObject();
		user.addProperty("l", a.login);
		user.addProperty("fn", a.firstName);
		user.addProperty("ln", a.lastName);
		user.addProperty("em", a.email);
		user.addProperty("un", a.username);
		user.addProperty("os", "and");
		user.addProperty("pn", withNumber ? a.number : "");
		user.addProperty("co", a.countryIso);
		user.addProperty("ci", a.city);
		user.addProperty("ts", a.avatarTime);
		user.addProperty("fe", a.avatar != null ? "1" : "0");
		return user;
	}

	/**
	 * contacts.ashx: setBlock and delBlock keep blocked logins (setBlock of [null] lists them as
	 * {"in":[...]}); a phone book upload returns a
	 * bulk id; sm "check" with that id returns which numbers became or stopped being users.
	 */
	private Res contacts(Req r) {
		Account a = user(r);
		if (a == null) {
			return text("406");
		}
		String method = r.param("method");
		if ("setBlock".equals(method) && "[null]".equals(r.param("params"))) {
			// a block request without a number asks for the list: {"in":[numbers]}
			JsonArray in = new JsonArray();
			for (String login : a.blocked) {
				in.add(login);
			}
			JsonObject list = new JsonObject();
			list.add("in", in);
			return json(list);
		}
		if ("setBlock".equals(method) || "delBlock".equals(method)) {
			for (String login : strings(parse(r.param("params")))) {
				if ("setBlock".equals(method)) {
					a.blocked.add(login);
				} else {
					a.blocked.remove(login);
				}
			}
			return text("200");
		}
		if ("check".equals(r.param("sm"))) {
			List<String[]> bulk = store.contactBulks.get(nz(r.param("cl")));
			if (bulk == null) {
				return text("404");
			}
			JsonArray add = new JsonArray();
			JsonArray del = new JsonArray();
			for (String[] entry : bulk) {
				Account other = store.byNumber(entry[1]);
				JsonObject phone = new JsonObject();
				phone.addProperty("id", Integer.parseInt(entry[0]));
				phone.addProperty("n", entry[1]);
				if (other != null && other != a && "0".equals(entry[2])) {
					phone.addProperty("l", other.login);
					add.add(phone);
				} else if (other == null && "1".equals(entry[2])) {
					del.add(phone);
				}
			}
			if (add.size() == 0 && del.size() == 0) {
				return text("{}");
			}
			JsonObject result = new JsonObject();
			JsonObject addPhones = new JsonObject();
			addPhones.add("phones", add);
			JsonObject delPhones = new JsonObject();
			delPhones.add("phones", del);
			result.add("add", addPhones);
			result.add("del", delPhones);
			return json(result);
		}
		List<String[]> bulk = new ArrayList<>();
		a.phoneBook.clear();
		JsonElement list = parse(r.param("cl"));
		if (list.isJsonArray()) {
			for (JsonElement contact : list.getAsJsonArray()) {
				JsonObject c = contact.getAsJsonObject();
				int id = c.get("id").getAsInt();
				for (JsonElement number : c.getAsJsonArray("numbers")) {
					JsonObject n = number.getAsJsonObject();
					String digits = n.get("number").getAsString();
					a.phoneBook.put(digits, id);
					bulk.add(new String[]{String.valueOf(id), digits, n.get("mark").getAsString()});
				}
			}
		}
		String bulkId = "bulk" + store.nextId();
		store.contactBulks.put(bulkId, bulk);
		return text(bulkId);
	}

	// ---- history, flags and group chats

	/** ch.ashx and history: getList, setRead and getMessageInfo. */
	private Res history(Req r) {
		Account a = headerUser(r);
		if (a == null) {
			return unauthorized();
		}
		String command = nz(r.param("cm"));
		JsonObject params = parseObject(r.param("pm"));
		if ("getList".equals(command)) {
			List<JsonObject> events = new ArrayList<>(a.events);
			java.util.Collections.reverse(events);
			int start = 0;
			int end = events.size() - 1;
			String range = r.header("Range");
			if (range != null && range.startsWith("records=")) {
				String[] bounds = range.substring(8).split("-");
				start = Integer.parseInt(bounds[0].trim());
				end = Math.min(end, Integer.parseInt(bounds[1].trim()));
			}
			JsonArray page = new JsonArray();
			for (int i = start; i <= end; i++) {
				page.add(events.get(i));
			}
			Res res = json(page);
			if (page.size() > 0) {
				res.headers.put("Content-Range", "records " + start + "-" + end + "/" + events.size());
			}
			if ("true".equals(r.header("X-Check-Threads")) && a.threadsModified > 0) {
				res.headers.put("X-Threads-Last-Modified", threadsModified(a));
			}
			return res;
		}
		if ("setRead".equals(command)) {
			List<String> ids = strings(params.get("id"));
			for (JsonObject event : a.events) {
				if (ids.contains(optString(event, "mid")) && "in".equals(optString(event, "sb"))) {
					event.addProperty("ms", "r");
					JsonObject info = store.messageInfo.get(optString(event, "mid"));
					if (info != null) {
						info.addProperty("rd", now("yyyy-MM-dd HH:mm:ss"));
					}
				}
			}
			return text("200");
		}
		if ("getMessageInfo".equals(command)) {
			JsonObject info = store.messageInfo.get(nz(optString(params, "mid")));
			return info != null ? json(info) : text("404");
		}
		return text("405");
	}

	/** v2/history/events/flags: d deletes, s stars, us unstars events; a and ua (un)archive threads. */
	private Res flags(Req r) {
		Account a = headerUser(r);
		if (a == null) {
			return unauthorized();
		}
		JsonObject body = parseObject(r.text());
		applyEventFlag(a, body, "d", "fd", 1);
		applyEventFlag(a, body, "s", "fs", 1);
		applyEventFlag(a, body, "us", "fs", 0);
		applyThreadFlag(a, body, "a", 1);
		applyThreadFlag(a, body, "ua", 0);
		return text("");
	}

	private static void applyEventFlag(Account a, JsonObject body, String key, String flag, int value) {
		if (body.has(key)) {
			List<String> ids = strings(body.getAsJsonObject(key).get("ids"));
			for (JsonObject event : a.events) {
				if (ids.contains(event.get("id").getAsString())) {
					event.addProperty(flag, value);
				}
			}
		}
	}

	private static void applyThreadFlag(Account a, JsonObject body, String key, int value) {
		if (body.has(key)) {
			JsonObject threads = body.getAsJsonObject(key);
			for (String number : strings(threads.get("thl"))) {
				a.threadFlags.put(number, value);
			}
			for (String group : strings(threads.get("thg"))) {
				a.groupFlags.put(group, value);
			}
			a.threadsModified = System.currentTimeMillis();
		}
	}

	private Res threadFlags(Req r) {
		Account a = headerUser(r);
		if (a == null) {
			return unauthorized();
		}
		JsonArray threads = new JsonArray();
		for (Map.Entry<String, Integer> flag : a.threadFlags.entrySet()) {
			JsonObject thread = new JsonObject();
			thread.addProperty("thl", flag.getKey());
			thread.addProperty("fa", flag.getValue());
			threads.add(thread);
		}
		for (Map.Entry<String, Integer> flag : a.groupFlags.entrySet()) {
			JsonObject thread = new JsonObject();
			thread.addProperty("thg", flag.getKey());
			thread.addProperty("fa", flag.getValue());
			threads.add(thread);
		}
		Res res = json(threads);
		res.headers.put("X-Threads-Last-Modified", threadsModified(a));
		return res;
	}

	/** When the account's thread flags last changed, as an HTTP date. */
	private static String threadsModified(Account a) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(a.threadsModified));
	}

	/** gch.ashx: gm names the group method, pm holds its JSON fields. */
	private Res groupChat(Req r) {
		Account a = headerUser(r);
		if (a == null) {
			a = user(r);
		}
		if (a == null) {
			return unauthorized();
		}
		String method = nz(r.param("gm"));
		JsonObject pm = parseObject(r.param("pm"));
		if ("addGroup".equals(method)) {
			Store.Group group = new Store.Group();
			group.id = store.nextId();
			group.subject = nz(optString(pm, "gs"));
			group.owner = a.login;
			group.created = now("yyyy-MM-dd'T'HH:mm:ss");
			group.changed = group.created;
			group.members.put(a.login, name(a, optString(pm, "dn")));
			group.joined.add(a.login);
			group.admins.add(a.login);
			addMembers(group, pm.get("gm"));
			store.groups.put(group.id, group);
			JsonObject result = new JsonObject();
			result.addProperty("mid", String.valueOf(store.nextId()));
			result.addProperty("id", String.valueOf(group.id));
			return json(result);
		}
		long groupId;
		try {
			groupId = pm.get("id").getAsLong();
		} catch (RuntimeException e) {
			return text("405");
		}
		Store.Group group = store.groups.get(groupId);
		if (group == null) {
			return text("404");
		}
		boolean member = group.members.containsKey(a.login);
		boolean admin = group.admins.contains(a.login);
		if ("downloadAvatar".equals(method)) {
			return group.avatar != null ? bytes(group.avatar, "image/jpeg") : status(404);
		}
		if (!member && !"joinGroup".equals(method)) {
			return text("403");
		}
		switch (method) {
			case "getGroup":
				return json(groupJson(group));
			case "addMember":
				addMembers(group, pm.get("gm"));
				break;
			case "delMember":
			case "addAdmin":
			case "delAdmin":
				if (!admin) {
					return text("403");
				}
				for (String id : strings(pm.get("gm"))) {
					Account named = memberAccount(id);
					String login = named != null ? named.login : id;
					if ("delMember".equals(method)) {
						group.members.remove(login);
						group.joined.remove(login);
						group.admins.remove(login);
					} else if ("addAdmin".equals(method) && group.members.containsKey(login)) {
						group.admins.add(login);
					} else if ("delAdmin".equals(method)) {
						group.admins.remove(login);
					}
				}
				break;
			case "joinGroup":
				group.members.put(a.login, name(a, optString(pm, "dn")));
				group.joined.add(a.login);
				break;
			case "leaveGroup":
				group.members.remove(a.login);
				group.joined.remove(a.login);
				group.admins.remove(a.login);
				break;
			case "setGroupSubject":
				group.subject = nz(optString(pm, "gs"));
				break;
			case "delAvatar":
				group.avatar = null;
				group.avatarTime = "-1";
				break;
			case "uploadAvatar":
				if (r.files.get("datafile") == null) {
					return text("405");
				}
				group.avatar = r.files.get("datafile");
				group.avatarTime = now("yyyy-MM-dd HH:mm:ss");
				break;
			case "sendMessage":
				return json(sendGroupMessage(group, a, nz(optString(pm, "dn")), nz(optString(pm, "mb"))));
			case "confMessage":
			case "readMessage":
				JsonObject info = store.messageInfo.get(nz(optString(pm, "mid")) + "/" + a.login);
				if (info == null) {
					return text("404");
				}
				info.addProperty("readMessage".equals(method) ? "rd" : "cf", now("yyyy-MM-dd HH:mm:ss"));
				return text("200");
			case "getMessageInfo":
				JsonArray states = new JsonArray();
				String mid = nz(optString(pm, "mid"));
				for (String login : group.members.keySet()) {
					JsonObject state = store.messageInfo.get(mid + "/" + login);
					if (state != null) {
						states.add(state);
					}
				}
				return json(states);
			default:
				return text("405");
		}
		group.changed = now("yyyy-MM-dd'T'HH:mm:ss");
		JsonObject result = new JsonObject();
		result.addProperty("mid", String.valueOf(store.nextId()));
		if ("uploadAvatar".equals(method)) {
			result.addProperty("at", group.avatarTime);
		}
		return json(result);
	}

	/** The members of a gm array ({"l", "dn"} objects or logins), each named as the adder sent. */
	private void addMembers(Store.Group group, JsonElement gm) {
		if (gm != null && gm.isJsonArray()) {
			for (JsonElement element : gm.getAsJsonArray()) {
				JsonObject sent = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
				Account added = memberAccount(element.isJsonObject() ? nz(optString(sent, "l")) : element.getAsString());
				if (added != null) {
					group.members.put(added.login, name(added, optString(sent, "dn")));
				}
			}
		}
	}

	/** A member's name: the one sent, else the account's profile name. */
	private static String name(Account account, String sent) {
		return !nz(sent).isEmpty() ? sent : (account.firstName + " " + account.lastName).trim();
	}

	private JsonObject groupJson(Store.Group group) {
		JsonObject json = new JsonObject();
		json.addProperty("gs", group.subject);
		json.addProperty("go", group.owner);
		json.addProperty("ts", group.created);
		json.addProperty("at", group.changed);
		json.addProperty("ae", 1);
		json.addProperty("vt", group.avatarTime);
		JsonArray members = new JsonArray();
		for (Map.Entry<String, String> member : group.members.entrySet()) {
			Account account = store.byLogin(member.getKey());
			JsonObject m = new JsonObject();
			m.addProperty("l", member.getKey());
			m.addProperty("dn", member.getValue());
			m.addProperty("ts", account != null ? account.avatarTime : "");
			m.addProperty("s", group.joined.contains(member.getKey()) ? "j" : "w");
			m.addProperty("a", group.admins.contains(member.getKey()));
			members.add(m);
		}
		json.add("gm", members);
		json.add("gg", new JsonArray());
		return json;
	}

	/** Puts the message into every member's history and keeps its delivery state for each other member. */
	private JsonObject sendGroupMessage(Store.Group group, Account sender, String displayName, String body) {
		String mid = String.valueOf(store.nextId());
		String date = now("yyyy-MM-dd HH:mm:ss");
		for (String login : group.members.keySet()) {
			Account member = store.byLogin(login);
			if (member == null) {
				continue;
			}
			JsonObject event = new JsonObject();
			event.addProperty("id", store.nextId());
			event.addProperty("mid", mid);
			event.addProperty("s", "g");
			event.addProperty("gid", String.valueOf(group.id));
			event.addProperty("rs", sender.login);
			event.addProperty("dn", displayName);
			event.addProperty("sb", member == sender ? "out" : "in");
			event.addProperty("sdt", date);
			event.addProperty("mb", body);
			event.addProperty("ms", "s");
			member.events.add(event);
		}
		for (String login : group.members.keySet()) {
			if (!login.equals(sender.login)) {
				JsonObject info = new JsonObject();
				info.addProperty("l", login);
				info.addProperty("st", date);
				store.messageInfo.put(mid + "/" + login, info);
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("mid", mid);
		return result;
	}

	/** groupchat/<id>/conference/invite, .../status and .../video. */
	private Res groupPath(Req r, String id, String what) {
		Account a = headerUser(r);
		if (a == null) {
			return unauthorized();
		}
		Store.Group group;
		try {
			group = store.groups.get(Long.parseLong(id));
		} catch (NumberFormatException e) {
			group = null;
		}
		if (group == null) {
			return status(404);
		}
		if (!group.members.containsKey(a.login)) {
			return status(403);
		}
		if ("video".equals(what)) {
			return status(404);
		}
		List<String> invited = strings(parseObject(r.text()).get("gm"));
		if ("conference/invite".equals(what)) {
			if ("PUT".equals(r.method) || "PATCH".equals(r.method)) {
				for (String login : invited) {
					group.conference.remove(login);
				}
				group.conference.remove(a.login);
			} else {
				group.conference.put(a.login, String.valueOf(store.nextId()));
				for (String login : invited) {
					if (group.members.containsKey(login) && !group.conference.containsKey(login)) {
						group.conference.put(login, String.valueOf(store.nextId()));
					}
				}
			}
		}
		JsonArray members = new JsonArray();
		for (Map.Entry<String, String> participant : group.conference.entrySet()) {
			JsonObject m = new JsonObject();
			m.addProperty("l", participant.getKey());
			m.addProperty("pid", participant.getValue());
			m.addProperty("a", 1);
			m.addProperty("status", 1);
			members.add(m);
		}
		JsonObject result = new JsonObject();
		result.add("gm", members);
		result.add("gg", new JsonArray());
		return json(result);
	}

	// ---- attachments

	/** attachment-chunk: a new attachment for the recipients in r, with an optional thumbnail. */
	private Res attachmentCreate(Req r) {
		Account a = headerUser(r);
		if (a == null) {
			return unauthorized();
		}
		Store.Attachment attachment = new Store.Attachment();
		attachment.id = UUID.randomUUID().toString().replace("-", "");
		attachment.owner = a.login;
		attachment.recipients = nz(r.param("r"));
		attachment.thumbnail = r.files.get("thumbnail");
		store.attachments.put(attachment.id, attachment);
		return text(attachment.id);
	}

	/**
	 * attachment-chunk/<id>: the resumable upload of the file. The POST opens the session and names
	 * the upload URL in Location; each PUT carries "Content-Range: bytes a-b/total" and gets 308
	 * with the Range received so far until the last byte, then 200.
	 */
	private Res attachmentChunk(Req r, String id) {
		Store.Attachment attachment = store.attachments.get(id);
		if (attachment == null) {
			return status(404);
		}
		if ("POST".equals(r.method)) {
			Account a = headerUser(r);
			if (a == null || !a.login.equals(attachment.owner)) {
				return unauthorized();
			}
			String length = r.header("X-Upload-Content-Length");
			attachment.expected = length != null ? Long.parseLong(length) : -1;
			attachment.data = new byte[0];
			Res res = status(200);
			res.body = new byte[0];
			res.headers.put("Location", "http://" + r.header("Host") + "/attachment-chunk/" + id + "?upload_id=" + id);
			return res;
		}
		if (!"PUT".equals(r.method) || !id.equals(r.param("upload_id"))) {
			return status(405);
		}
		String range = nz(r.header("Content-Range"));
		Matcher m = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+|\\*)").matcher(range);
		if (m.matches()) {
			long start = Long.parseLong(m.group(1));
			if (start != attachment.data.length) {
				return status(400);
			}
			byte[] joined = new byte[attachment.data.length + r.body.length];
			System.arraycopy(attachment.data, 0, joined, 0, attachment.data.length);
			System.arraycopy(r.body, 0, joined, attachment.data.length, r.body.length);
			attachment.data = joined;
			if (!"*".equals(m.group(3))) {
				attachment.expected = Long.parseLong(m.group(3));
			}
		} else if (!range.startsWith("bytes */")) {
			return status(400);
		} else if (!range.equals("bytes */*")) {
			attachment.expected = Long.parseLong(range.substring(8));
		}
		if (attachment.expected >= 0 && attachment.data.length >= attachment.expected) {
			attachment.complete = true;
			return status(200);
		}
		Res res = status(308);
		res.body = new byte[0];
		if (attachment.data.length > 0) {
			res.headers.put("Range", "bytes=0-" + (attachment.data.length - 1));
		}
		return res;
	}

	/** PUT attachment/<id>: new recipients for an attachment of the caller. */
	private Res attachmentRecipients(Req r, String id) {
		Account a = headerUser(r);
		if (a == null) {
			return unauthorized();
		}
		Store.Attachment attachment = store.attachments.get(id);
		if (attachment == null) {
			return status(404);
		}
		if (!attachment.owner.equals(a.login)) {
			return status(403);
		}
		attachment.recipients = nz(r.param("r"));
		return status(200);
	}

	private boolean mayRead(Account a, Store.Attachment attachment) {
		if (a.login.equals(attachment.owner)) {
			return true;
		}
		for (String recipient : attachment.recipients.split("[,;\\s]+")) {
			String digits = digits(recipient);
			if (recipient.equals(a.login) || recipient.contains(a.login)
					|| (!digits.isEmpty() && !a.number.isEmpty() && digits.endsWith(a.number))) {
				return true;
			}
		}
		return false;
	}

	private Res attachmentGet(Req r, String id, boolean thumbnail) {
		Account a = headerUser(r);
		if (a == null) {
			return unauthorized();
		}
		return attachmentBytes(a, id, thumbnail);
	}

	private Res attachmentBytes(Account a, String id, boolean thumbnail) {
		Store.Attachment attachment = store.attachments.get(id);
		if (attachment == null || !attachment.complete && !thumbnail) {
			return status(404);
		}
		if (!mayRead(a, attachment)) {
			return status(403);
		}
		if (thumbnail) {
			return attachment.thumbnail != null ? bytes(attachment.thumbnail, "image/jpeg") : status(404);
		}
		return bytes(attachment.data, "application/octet-stream");
	}

	/** download.ashx: the older form, id and l in multipart fields; w and h ask for the thumbnail. */
	private Res attachmentDownloadOld(Req r) {
		Account a = store.byLogin(r.param("l"));
		if (a == null) {
			return status(403);
		}
		return attachmentBytes(a, nz(r.param("id")), r.param("w") != null);
	}

	// ---- avatars

	/**
	 * avatar.ashx: a "add" stores the datafile, "get" returns the avatar of av, "del" removes the
	 * caller's, "check" answers for av or, with ts, for every account changed since ts.
	 */
	private Res avatar(Req r) {
		Account a = user(r);
		if (a == null) {
			a = headerUser(r);
		}
		if (a == null) {
			return unauthorized();
		}
		String action = nz(r.param("a"));
		if ("add".equals(action)) {
			byte[] image = r.files.get("datafile");
			if (image == null) {
				return text("405");
			}
			a.avatar = image;
			a.avatarTime = now("yyyy-MM-dd'T'HH:mm:ss");
			return text("http://" + r.header("Host") + "/avatar.ashx?a=get&av=" + a.login);
		}
		if ("del".equals(action)) {
			a.avatar = null;
			a.avatarTime = "";
			return text("200");
		}
		if ("get".equals(action)) {
			Account other = store.byLogin(r.param("av"));
			return other != null && other.avatar != null ? bytes(other.avatar, "image/jpeg") : status(404);
		}
		if ("check".equals(action)) {
			if (r.param("av") != null) {
				Account other = store.byLogin(r.param("av"));
				return other != null ? json(avatarState(other)) : text("404");
			}
			String since = nz(r.param("ts"));
			JsonArray changed = new JsonArray();
			for (Account other : store.accounts.values()) {
				if (other != a && !other.avatarTime.isEmpty() && other.avatarTime.compareTo(since) > 0) {
					changed.add(avatarState(other));
				}
			}
			return json(changed);
		}
		return text("405");
	}

	private static JsonObject avatarState(Account a) {
		JsonObject state = new JsonObject();
		state.addProperty("l", a.login);
		state.addProperty("fe", a.avatar != null ? "1" : "0");
		state.addProperty("ts", a.avatarTime);
		return state;
	}

	/** avatar/video/<login>: POST stores the caller's profile video, GET returns one. */
	private Res video(Req r, String name) {
		Account a = headerUser(r);
		if (a == null) {
			a = user(r);
		}
		if (a == null) {
			return unauthorized();
		}
		if ("POST".equals(r.method)) {
			byte[] data = r.files.isEmpty() ? null : r.files.values().iterator().next();
			if (data == null) {
				return status(405);
			}
			a.video = data;
			a.videoTime = System.currentTimeMillis();
			return status(200);
		}
		Account owner = store.byLogin(name);
		return owner != null && owner.video != null ? bytes(owner.video, "video/mp4") : status(404);
	}

	private Res videoThumbnail(Req r, String name) {
		Account owner = store.byLogin(name);
		return owner != null && owner.avatar != null ? bytes(owner.avatar, "image/jpeg") : status(404);
	}

	// ---- the rest of the account

	private Res pushToken(Req r) {
		Account a = user(r);
		if (a == null) {
			return text("406");
		}
		String token = nz(r.param("dt"));
		a.pushToken = "NULL".equals(token) ? "" : token;
		return text("200");
	}

	/** vm.ashx: with vm the voicemail mode and email are set, without it they are returned. */
	private Res voicemail(Req r) {
		Account a = user(r);
		if (a == null) {
			return text("406");
		}
		if (r.param("vm") != null) {
			a.voicemailMode = r.param("vm");
			a.voicemailEmail = nz(r.param("em"));
			return text("200");
		}
		JsonObject result = new JsonObject();
		result.addProperty("em", a.voicemailEmail);
		result.addProperty("vm", a.voicemailMode);
		return json(result);
	}

	private Res greeting(Req r) {
		Account a = headerUser(r);
		if (a == null) {
			return unauthorized();
		}
		if ("DELETE".equals(r.method)) {
			a.greeting = null;
			return status(200);
		}
		if ("POST".equals(r.method)) {
			byte[] data = r.files.get("datafile");
			if (data == null) {
				return text("405");
			}
			a.greeting = data;
			return text("200");
		}
		return a.greeting != null ? bytes(a.greeting, "audio/wav") : status(404);
	}

	/** reco.ashx: t=pn with v names the number that invited the caller; else the users whose numbers are in the caller's phone book. */
	private Res recommendations(Req r) {
		Account a = headerUser(r);
		if (a == null) {
			return text("406");
		}
		if ("pn".equals(r.param("t")) && !digits(r.param("v")).isEmpty()) {
			a.invitedBy = digits(r.param("v"));
			return text("200");
		}
		JsonArray users = new JsonArray();
		for (String number : a.phoneBook.keySet()) {
			Account other = store.byNumber(number);
			if (other != null && other != a) {
				users.add(userJson(other, true));
			}
		}
		JsonObject result = new JsonObject();
		result.add("r", users);
		return json(result);
	}

	private Res remove(Req r) {
		Account a = user(r);
		if (a == null) {
			return text("406");
		}
		store.accounts.remove(a.login);
		for (Iterator<Store.Group> it = store.groups.values().iterator(); it.hasNext(); ) {
			Store.Group group = it.next();
			group.members.remove(a.login);
			group.admins.remove(a.login);
		}
		return text("200");
	}

	/** pl.ashx: getPlans lists the plan table; buyPlan is a purchase, never granted here. */
	private Res plans(Req r) {
		Account a = headerUser(r);
		if (a == null) {
			return unauthorized();
		}
		if ("getPlans".equals(r.param("m"))) {
			JsonArray plans = new JsonArray();
			for (String[] plan : Store.PLANS) {
				JsonObject p = new JsonObject();
				p.addProperty("id", Integer.parseInt(plan[0]));
				p.addProperty("n", plan[1]);
				p.addProperty("pr", plan[2]);
				p.addProperty("c", Store.CURRENCY);
				p.addProperty("m", Integer.parseInt(plan[3]));
				plans.add(p);
			}
			return json(plans);
		}
		return text("402");
	}

	/** hello.ashx: the mandatory and current app versions with release notes. */
	private Res hello(Req r) {
		JsonObject result = new JsonObject();
		result.addProperty("mv", Store.MANDATORY_VERSION);
		result.addProperty("cv", Store.CURRENT_VERSION);
		result.addProperty("rn", Store.RELEASE_NOTES);
		return json(result);
	}

	/** The shop's SOAP GetAutoChargeAmounts: the amounts of credit on offer. */
	private static Res shopAmounts() {
		StringBuilder amounts = new StringBuilder();
		for (String amount : new String[]{"5", "10", "20"}) {
			amounts.append("<AutoChargeAmount><Amount>").append(amount).append("</Amount><Description>")
					.append(amount).append(' ').append(Store.CURRENCY).append("</Description></AutoChargeAmount>");
		}
		Res res = text("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><GetAutoChargeAmountsResponse"
				+ " xmlns=\"http://www.vendor.example/\"><GetAutoChargeAmountsResult>" + amounts
				+ "</GetAutoChargeAmountsResult></GetAutoChargeAmountsResponse></soap:Body></soap:Envelope>");
		res.type = "text/xml; charset=utf-8";
		return res;
	}

	/** osand/android.start: a transaction id for a purchase (android.finalize grants none: 402). */
	private Res shopTransaction() {
		JsonObject transaction = new JsonObject();
		transaction.addProperty("status", "0");
		transaction.addProperty("nonce", String.valueOf(store.nextId()));
		return json(transaction);
	}

	/** presence: m names the method, pm its JSON fields. */
	private Res presence(Req r) {
		Account a = headerUser(r);
		if (a == null) {
			return unauthorized();
		}
		String method = nz(r.param("m"));
		JsonObject pm = parseObject(r.param("pm"));
		switch (method) {
			case "setStatus":
				a.status = nz(optString(pm, "s"));
				a.lastActive = now("yyyy-MM-dd'T'HH:mm:ss");
				return text("200");
			case "setTextStatus":
				a.statusText = nz(optString(pm, "ts"));
				return text("200");
			case "setLastActive":
				a.lastActive = now("yyyy-MM-dd'T'HH:mm:ss");
				return text("200");
			case "getLastActive":
				// l is the user part of the buddy's SIP address: a login, or a phone number.
				Account other = store.byLogin(optString(pm, "l"));
				if (other == null) {
					other = store.byNumber(digits(optString(pm, "l")));
				}
				return other != null ? json(presenceJson(other)) : text("404");
			case "getCompanyBuddyStatus":
				JsonArray buddies = new JsonArray();
				for (Account buddy : store.accounts.values()) {
					buddies.add(presenceJson(buddy));
				}
				Res res = json(buddies);
				res.headers.put("Date", now("EEE, dd MMM yyyy HH:mm:ss 'GMT'"));
				res.headers.put("Expires", "-1");
				return res;
			default:
				return text("405");
		}
	}

	private static JsonObject presenceJson(Account a) {
		JsonObject presence = new JsonObject();
		presence.addProperty("l", a.login);
		presence.addProperty("s", a.status);
		presence.addProperty("ts", a.statusText);
		presence.addProperty("la", a.lastActive);
		presence.addProperty("ad", a.avatarTime);
		presence.addProperty("vt", a.videoTime);
		presence.addProperty("hv", a.video != null);
		return presence;
	}

	/** send: the code of a QR login shown by the web page, signed in as the caller. */
	private Res qrLogin(Req r) {
		Account a = headerUser(r);
		JsonObject result = new JsonObject();
		String data = optString(parseObject(r.text()), "data");
		if (a == null || data == null || data.isEmpty()) {
			JsonObject error = new JsonObject();
			error.addProperty("message", a == null ? "Unauthorized" : "Missing code");
			result.addProperty("result", false);
			result.add("error", error);
			return json(result);
		}
		store.webLogins.add(data + " " + a.login);
		result.addProperty("result", true);
		return json(result);
	}

	/** ps/get//<code>.xml: the account a provisioning code was handed out for, once. */
	private Res provisioning(String code) {
		Account a = store.byLogin(store.provisioningCodes.remove(code));
		if (a == null) {
			return status(404);
		}
		JsonObject account = new JsonObject();
		account.addProperty("username", a.login);
		account.addProperty("password", a.password);
		account.addProperty("emcd", url());
		JsonObject result = new JsonObject();
		result.add("account", account);
		return json(result);
	}
}
