/*
 * Normalizes a typed dial string. It strips every non-digit except a leading '+' or '*' and a
 * trailing '#', then removes an international or trunk prefix or adds the country prefix.
 */
package unique.packagename.sip;

import unique.packagename.VippieApplication;
import unique.packagename.util.StringUtils;

public final class SipNumberFormatter {
	private static String countryPrefix;
	private static final String[] prefixes = {"+", "*", "00"};

	public static String normalizeDialNumber(String toDial) {
		if (StringUtils.isEmpty(toDial)) {
			return toDial;
		}

		char[] prefixChars = {'+', '*'};
		char[] suffixChars = {'#'};

		Character prefix = null, suffix = null;
		if (toDial.length() > 0) {
			prefix = toDial.charAt(0);
			if (toDial.length() > 1) {
				suffix = toDial.charAt(toDial.length() - 1);
			}
		}

		String rawDialNumber = toDial;
		rawDialNumber = rawDialNumber.replaceAll("\\D", "");
		StringBuffer buffer = new StringBuffer(rawDialNumber.length() + 2);
		if (prefix != null) {
			if (containsChar(prefix, prefixChars)) {
				buffer.append(prefix);
			}
		}
		buffer.append(rawDialNumber);
		if (suffix != null) {
			if (containsChar(suffix, suffixChars)) {
				buffer.append(suffix);
			}
		}
		rawDialNumber = buffer.toString();

		buffer = new StringBuffer(rawDialNumber);
		if (buffer.length() > 0) {
			char prefixToTrim = buffer.charAt(0);
			// Traces: "+48 12" gives "4812"; "0048 12" loses both zeros and gives "4812"; "012"
			// loses one zero and gets the country prefix. Strings starting with '*' or '9' are
			// kept as they are, and any other leading digit gets the country prefix.
			switch (prefixToTrim) {
			case '+': // remove plus
				buffer.delete(0, 1);
				break;
			case '0': // remove first 0
				buffer.delete(0, 1);
				break;
			case '*':
				break;
			case '9':
				break;
			default:
				buffer.insert(0, getCountryPrefix()); // add country code
			}
			if (prefixToTrim == '0') {
				if (buffer.length() > 0) {
					switch (buffer.charAt(0)) {
					case '0':
						buffer.delete(0, 1);
						break;
					case '*':
						break;
					default:
						buffer.insert(0, getCountryPrefix());
					}
				}
			}
		}

		// trim last asterisk
		if (buffer.length() > 0) {
			char suffixToTrim = buffer.charAt(buffer.length() - 1);
			switch (suffixToTrim) {
			case '*':
				buffer.delete(buffer.length() - 1, buffer.length());
				break;
			}
		}

		return buffer.toString();
	}

	private static boolean containsChar(char value, char[] chars) {
		boolean result = false;
		for (char character : chars) {
			if (value == character) {
				result = true;
				break;
			}
		}
		return result;
	}

	private static String getCountryPrefix() {
		// A non-null countryPrefix field takes priority over the dial-country preference.
		return countryPrefix != null ? countryPrefix : VippieApplication
				.getPreferences().getDialCountryPrefix();
	}
}
