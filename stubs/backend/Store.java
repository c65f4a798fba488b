/*
 * Part of the stand-in for the app's HTTP backend (see Backend): the state it keeps in memory,
 * and its own rate and version tables.
 */
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {

	/** Call and SMS prices per dialling prefix: prefix, destination, call price, SMS price. */
	static final String[][] RATES = {
			{"1", "United States", "0.010", "0.040"},
			{"33", "France", "0.014", "0.070"},
			{"336", "France Mobile", "0.090", "0.070"},
			{"44", "United Kingdom", "0.012", "0.050"},
			{"447", "United Kingdom Mobile", "0.080", "0.050"},
			{"48", "Poland", "0.015", "0.060"},
			{"485", "Poland Mobile", "0.070", "0.060"},
			{"49", "Germany", "0.013", "0.070"},
			{"4915", "Germany Mobile", "0.110", "0.070"},
			{"91", "India", "0.020", "0.030"},
	};
	/** Currency of every account balance. */
	static final String CURRENCY = "EUR";
	/** Lowest app version that may still run, and the newest one. */
	public static String MANDATORY_VERSION = "1.0";
	public static String CURRENT_VERSION = "1.0";
	static final String RELEASE_NOTES = "";
	/** Plans offered by pl.ashx: id, name, price, minutes. Buying one is billing and never granted. */
	static final String[][] PLANS = {
			{"1", "World 100", "4.99", "100"},
			{"2", "World 500", "19.99", "500"},
	};

	static final class Account {
		String login;
		String password;
		String number = "";
		String countryCode = "";
		String countryIso = "";
		String udid = "";
		String username = "";
		String email = "";
		String firstName = "", lastName = "", city = "", sex = "", birthday = "";
		int timeZone;
		boolean sharePhone;
		/** The number named through reco.ashx (t=pn, v) as the one who invited this account. */
		String invitedBy;
		/** The password set through scp.ashx for ID login; empty until set. */
		String userPassword = "";
		double balance;
		byte[] avatar;
		String avatarTime = "";
		byte[] video;
		long videoTime;
		byte[] greeting;
		String pushToken = "";
		String voicemailMode = "1";
		String voicemailEmail = "NULL";
		String status = "logged out";
		String statusText = "";
		String lastActive = "";
		final Set<String> blocked = new LinkedHashSet<>();
		/** Phone book numbers uploaded by contact sync, with the contact id they came from. */
		final Map<String, Integer> phoneBook = new LinkedHashMap<>();
		/** History events, newest last. */
		final List<JsonObject> events = new ArrayList<>();
		/** Archive flags of threads ("thl" numbers) and group threads ("thg" ids): 1 archived. */
		final Map<String, Integer> threadFlags = new LinkedHashMap<>();
		final Map<String, Integer> groupFlags = new LinkedHashMap<>();
		long threadsModified;
	}

	/** A number waiting for its code, as sent by step one. */
	static final class Pending {
		String number;
		String udid;
		String code;
		String countryCode;
		String countryIso;
		String email = "";
	}

	static final class Attachment {
		String id;
		String owner;
		String recipients;
		byte[] thumbnail;
		byte[] data = new byte[0];
		long expected = -1;
		boolean complete;
	}

	static final class Group {
		long id;
		String subject;
		String owner;
		String created;
		String changed;
		final Map<String, String> members = new LinkedHashMap<>();
		/** Members who joined; the others were added and are waiting. */
		final Set<String> joined = new LinkedHashSet<>();
		final Set<String> admins = new LinkedHashSet<>();
		byte[] avatar;
		String avatarTime = "-1";
		/** Conference participants: login to participant id. */
		final Map<String, String> conference = new LinkedHashMap<>();
	}

	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, Pending> pendingByNumber = new HashMap<>();
	/** Codes sent to numbers, the last one per number: the SMS the app would receive. */
	final Map<String, String> sms = new HashMap<>();
	final Map<String, Attachment> attachments = new HashMap<>();
	final Map<Long, Group> groups = new LinkedHashMap<>();
	final Map<String, List<String[]>> contactBulks = new HashMap<>();
	final Map<String, JsonObject> messageInfo = new HashMap<>();
	final Map<String, String> provisioningCodes = new HashMap<>();
	final Set<String> webLogins = new LinkedHashSet<>();
	final SecureRandom random = new SecureRandom();
	private long nextLogin = 1000001;
	private long nextId = 1;

	synchronized long nextId() {
		return nextId++;
	}

	synchronized Account create(String login, String password) {
		Account account = new Account();
		account.login = login != null ? login : "user" + (nextLogin++);
		account.password = password;
		accounts.put(account.login, account);
		return account;
	}

	Account byLogin(String login) {
		return login == null ? null : accounts.get(login);
	}

	Account byNumber(String number) {
		for (Account account : accounts.values()) {
			if (!number.isEmpty() && number.equals(account.number)) {
				return account;
			}
		}
		return null;
	}

	Account byUsername(String username) {
		for (Account account : accounts.values()) {
			if (account.username.equalsIgnoreCase(username) || account.login.equals(username)) {
				return account;
			}
		}
		return null;
	}

	Account byEmail(String email) {
		for (Account account : accounts.values()) {
			if (!email.isEmpty() && account.email.equalsIgnoreCase(email)) {
				return account;
			}
		}
		return null;
	}

	/** 1000 to 9999: the app's code check (InputValidator.isFourDigitCode) takes no leading zero. */
	String newCode() {
		return String.valueOf(1000 + random.nextInt(9000));
	}

	/** The longest prefix of number in RATES, or null. */
	static String[] rateFor(String number) {
		String[] best = null;
		for (String[] rate : RATES) {
			if (number.startsWith(rate[0]) && (best == null || rate[0].length() > best[0].length())) {
				best = rate;
			}
		}
		return best;
	}
}
