/*
 * Normalizes, formats and inspects phone numbers. normalizeNumber rewrites dialable input to a
 * full number with a country code. For defaultCountryCode it uses the Brazilian area-code rules,
 * and for other countries it uses toFullNumber. formatNumber and the region and country lookups
 * build a '+' number with buildInternationalNumber and parse it with libphonenumber.
 */
package unique.packagename.sip;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import com.jalvatra.log.Logger;

import unique.packagename.VippieApplication;

public final class SipPhoneNumbers {

	private static PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

	public static String defaultCountryCode="55";
	public static String normalizeNumber(String number){
		boolean requiresNormalization=true;
		if(!TextUtils.isEmpty(number)){
			// Text that starts with a letter is returned unchanged unless it matches "int"
			// followed by seven digits. Empty or null input goes on to normalization.
			requiresNormalization=!number.matches("\\A[A-Za-z].*");
			if(!requiresNormalization){
				requiresNormalization=number.matches("\\Aint[0-9]{7}.*");
			}
		}
		if(!requiresNormalization){
			return  number;
		}
		return normalizeNumberForCountry(number, VippieApplication.getPreferences().getCountryCode());
	}
	public static String normalizeNumberForCountry(String num,String countryCode) {
		String number="";
		if(num!=null){
			number = SipPhoneNumbers.stripNonDialChars(num);
			// "00" is tested before a single "0", so "0021..." counts as international and only
			// loses its prefix.
			if(countryCode.equals(defaultCountryCode)){
				if (number.startsWith("+")) {
					number = number.substring(1);
				}else if(number.startsWith("00")) {
					number = number.substring(2);

				}else if(number.startsWith("0")){
					// With "55", "021987654321" becomes "21987654321". "21" is in the list, so the
					// result is "55987654321", while an unlisted "11..." keeps all its digits
					// after "55".
					String unnormalizedFullNumber = number.substring(1);
					for( String areacode : brazilAreaCodes) {
						if(unnormalizedFullNumber.startsWith(areacode)){
							// known area code: drop its two digits
							return countryCode+unnormalizedFullNumber.substring(2);
						}
					}
					return countryCode+unnormalizedFullNumber;

				}else{
					if(!number.startsWith(countryCode)){
						number=countryCode+number;
					}
				}
			}else{
				number=toFullNumber(number,countryCode);
			}
		}

		return number;
	}

	public static String toLocalNumber(String number, String countryCode) {
		// Each test runs in turn. With "48", "+48123" loses '+' and then its "48", and "0123"
		// becomes "48123" and then "123".
		if (number.startsWith("+")) {
			number = number.substring(1);
		}
		if (number.startsWith("00")) {
			number = number.substring(2);
		}
		if (number.startsWith("011")) {
			number = number.substring(3);
		}
		if (number.startsWith("0")) {
			number = countryCode +number.substring(1);
		}

		if (number.startsWith(countryCode)) {
			number = number.replaceFirst(countryCode, "");
		}
		return number;
	}

	public static String stripNonDialChars(String number){
		// A '+' anywhere moves to the front once, so "(+48) 12-3" becomes "+48123" and "12+3"
		// becomes "+123".
		if(number.contains("+")){
			number="+"+number.replaceAll("[^0-9*#]", "");
		}else{
			number=number.replaceAll("[^0-9*#]", "");
		}
		return number;
	}

	private static String toFullNumber(String rawNumber,String countryCode) {
		String number = rawNumber;
		// Numbers containing '*' pass through untouched. Otherwise the international prefix is
		// dropped, a trunk 0 is replaced by countryCode, and a bare number gets countryCode in
		// front unless it already starts with it.
		if(!number.contains("*")){
			if (number.startsWith("+")) {
				number = number.substring(1);
			}else if(number.startsWith("00")) {
				number = number.substring(2);
			}else if (number.startsWith("011")) { // NANP numbers
				number = number.substring(3);
			}else if(number.startsWith("0")){
				return countryCode+number.substring(1);
			}else{
				if(!number.startsWith(countryCode)){
					number=countryCode+number;
				}
			}
		}
		return number;
	}

	private static String buildInternationalNumber(String number, String countryCode, String dialPrefix) {
		// With an empty countryCode every number passes this test, so for example "0048123"
		// becomes "+48123".
		number = stripNonDialChars(number);
		if(number.startsWith(countryCode)){
			number = dialPrefix+countryCode + toFullNumber(number, countryCode);
		}else{
			number = dialPrefix + toFullNumber(number, countryCode);
		}
		return number;
	}

	public static String formatNumber(String number, String countryCode) {
		// Empty text, numbers containing '*' and input that cannot be parsed are all returned as
		// given.
		if (!TextUtils.isEmpty(number) && !number.contains("*")) {
			final String given = number;
			try {
				String dialPrefix = getDialPrefix(number);
				// Without an international prefix, the number is built with countryCode, and the
				// '+' and the country digits are cut from the formatted result. With a prefix, the
				// typed prefix, such as "00", replaces '+', and the "PL" region is not used
				// because the string already starts with '+'.
				if (dialPrefix.isEmpty()) {
					number = buildInternationalNumber(number, countryCode, "+");
					PhoneNumber numberProto = phoneUtil.parse(number, "");
					number = phoneUtil.format(numberProto, PhoneNumberFormat.INTERNATIONAL);
					number = number.substring(countryCode.length() + 1);
				} else {
					number = buildInternationalNumber(number, "", "+");
					PhoneNumber numberProto = phoneUtil.parse(number, "PL");
					number = phoneUtil.format(numberProto, PhoneNumberFormat.INTERNATIONAL);
					number = number.substring(1).replace("*", "");
					number = dialPrefix + number;
				}
			} catch (NumberParseException e) {
				new StringBuilder("PhoneNumberVippie falied parsing number:").append(e.getMessage());
				Logger.warn();
				number = given;
			}
		}
		return number;
	}

	private static String[] brazilAreaCodes= {"12", "13", "14", "15", "16", "17", "18", "19", "21", "23", "24", "25", "26", "27", "28", "29", "31", "32", "34", "35", "36", "38", "41", "42", "43", "45", "46", "47", "48", "49", "51", "52", "53", "54", "56", "57", "58", "61", "62", "63", "64", "65", "67", "69", "71", "72", "75", "81", "84", "85", "89", "91", "95", "96", "98"};

	public static String getRegionCode(String number, String countryCode) {
		number = buildInternationalNumber(number, countryCode, "+");
		String regionCode = null;
		// Any failure leaves the result null. If no region matches the specific number, the region
		// registered for its calling code is used.
		try {
			number = number + "00";
			PhoneNumber numberProto = phoneUtil.parse(number, "");
			regionCode = phoneUtil.getRegionCodeForNumber(numberProto);
			new StringBuilder("PhoneNumberVippie countryCode ").append(numberProto.toString()).append(" iso ").append(regionCode);
			Logger.debug();
			if (regionCode == null) {
				regionCode = phoneUtil.getRegionCodeForCountryCode(numberProto.getCountryCode());
				Logger.debug();
			}
		} catch (Exception e) {
			// ignored, no region found
		}
		return regionCode;
	}

	public static String getCountryCode(String number) {
		String regionCode = null;
		try {
			String dialPrefix = getDialPrefix(number);
			// Only numbers with an international prefix are parsed, so "0048123456789" yields
			// "48", while anything else, or a parse error, gives null.
			if (!dialPrefix.isEmpty()) {
				number = buildInternationalNumber(number, "", "+");
				PhoneNumber numberProto = phoneUtil.parse(number, "");
				int countryCode = numberProto.getCountryCode();
				Logger.debug();
				regionCode = String.valueOf(countryCode);
			}
		} catch (Exception e) {
			// ignored, no country code found
		}
		return regionCode;
	}

	public static String getDialPrefix(String number) {
		String dialPrefix = "";

		if (number.startsWith("+")) {
			dialPrefix = "+";
		} else if(number.startsWith("00")) {
			dialPrefix = "00";
		} else if (number.startsWith("011")) {
			dialPrefix = "011";
		}

		return dialPrefix;
	}
}
