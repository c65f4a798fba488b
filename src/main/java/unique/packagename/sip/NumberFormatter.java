package unique.packagename.sip;

import android.text.TextUtils;

/**
 * Puts a number into its prefixed form, the form SMS numbers are stored under.
 */
public final class NumberFormatter {

	private NumberFormatter() {
	}

	/** "123" with prefix "48" gives "48123"; a number already carrying the prefix is kept. */
	public static String format(String number, String prefix) {
		if (TextUtils.isEmpty(number) || TextUtils.isEmpty(prefix) || number.startsWith(prefix)) {
			return number;
		}
		return prefix + number;
	}
}
