/*
 * Pulls a numeric activation code out of SMS text, either from an incoming message body or from
 * the newest matching message in the SMS inbox, and saves values through the application's
 * SettingsManager. takeNewActivationCode hashes the whole message body and compares it with a
 * stored MD5, so the same message yields a code only once. storeActivationCode saves the code
 * itself under a separate setting key. Every read and write goes through
 * VippieApplication.getSettings().
 */
package unique.packagename.activation;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.jalvatra.logging.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unique.packagename.VippieApplication;
import unique.packagename.settings.SettingsManager;
import unique.packagename.util.StringUtils;

public final class ActivationCodes {

	/**
	 * The fixed phrase must be followed by one space and then one or more digits, which group 1
	 * captures; for example "... code is: 4821 thanks" yields "4821".
	 */
	private static final Pattern SMS_CODE_PATTERN = Pattern.compile(String.format(".*%s ([0-9]+).*", "Your ExampleTel code is:"));
	public static String sourceTag = "sourceOfActiviationCode";
	public static int TYPE_SMS = 1;
	public static int TYPE_INBOX = 2;

	/**
	 * Returns the code only when the body matches and its MD5 differs from the stored one, saving
	 * the new MD5 before returning. It returns null for no match, an empty code or an already seen
	 * body. The hash covers the whole body, not just the code, so two different messages carrying
	 * the same digits both count as new.
	 */
	public static String takeNewActivationCode(String bodyOfMessage) {
		String activationCode = matchCode(bodyOfMessage);

		if (activationCode != null && !activationCode.equals("")) {

			String md5 = StringUtils.md5(bodyOfMessage);

			String previouslySetMd5 = VippieApplication.getSettings().getSettingsManager().getSetting("settings_key_activation_code_md5").value;

			//if activation code is different, store its MD5, otherwise do nothing
			//(in that case we are probably handling old activation sms message)
			if (!md5.equals(previouslySetMd5)) {

				String.format("Activation code is new. Store MD5 to settings: %s", md5);
				Logger.info();
				// The MD5 is persisted before the caller stores the code, so a redelivered copy of
				// this message is rejected next time.
				SettingsManager settings = VippieApplication.getSettings().getSettingsManager();
				settings.getSetting("settings_key_activation_code_md5").value = md5;
				settings.saveToDefaultPreferences();

				return activationCode;
			} else {
				String.format("Activation code is old. Current MD5 from settings: %s", previouslySetMd5);
				Logger.info();
			}

		}
		return null;
	}

	/**
	 * The pattern always has exactly one group, so the outcome depends on find(); the code is null
	 * when the phrase and digits are absent.
	 */
	private static String matchCode(String bodyOfMessage) {
		String activationCode = null;
		final Matcher matcher = SMS_CODE_PATTERN.matcher(bodyOfMessage);
		if (matcher.find() && matcher.groupCount() == 1) {
			activationCode = matcher.group(1);
			String.format("Found the pattern in SMS code: %s whole sms: %s", activationCode, bodyOfMessage);
			Logger.info();
		} else {
			String.format("Not found the pattern in SMS, whole body: %s, groups: %s", bodyOfMessage, Integer.valueOf(matcher.groupCount()));
			Logger.info();
		}
		return activationCode;
	}

	/**
	 * Queries the inbox provider for message bodies containing the phrase, newest first, and runs
	 * matchCode on the first row only. A null cursor or no matching rows gives null. Unlike
	 * takeNewActivationCode, this neither checks nor updates the stored MD5.
	 */
	public static String readCodeFromInbox(Activity activity) {

		Logger.info();

		String bodyOfMessage = null;
		String activationCode = null;
		Cursor cursor = null;
		String smsInboxUri = "content://sms/inbox";
		String[] projection = new String[]{"body"};
		ContentResolver cr = activity.getContentResolver();
		String filter = "body like '%Your ExampleTel code is:%'";

		cursor = cr.query(Uri.parse(smsInboxUri), projection, filter, null, "date desc");

		if (cursor != null && cursor.moveToFirst()) {
			bodyOfMessage = cursor.getString(0);
			activationCode = matchCode(bodyOfMessage);
		} else {
			String.format("Not found SMS with activation code for contact: %s", "ExampleTel");
			Logger.warning();
		}

		// The cursor is closed on both the found and the not-found paths.
		if (cursor != null) {
			cursor.close();
		}

		return activationCode;

	}

	/**
	 * Writes under a different key from the MD5 and saves immediately; the value is stored as
	 * given, without any check.
	 */
	public static void storeActivationCode(String activationCode) {
		SettingsManager settings = VippieApplication.getSettings().getSettingsManager();
		settings.getSetting("settings_key_activation_code").value = activationCode;
		settings.saveToDefaultPreferences();
	}
}
