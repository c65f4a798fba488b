/*
 * Maps phone numbers to country entries and normalizes numbers. resolveCountries narrows the
 * entries of countries_list by dial code one digit at a time, using findCountriesByCode, which
 * loads the array once and matches "+code" as a substring. The static helpers check a number's
 * characters and strip international or trunk prefixes.
 */
package unique.packagename.registration;

import android.content.Context;

import betlic.fortis.yungo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class CountryPrefixResolver {

    private Context context;
    private String[] countries;
    /**
     * Allows digits, "-", "#", "+", "*" and parentheses, with at least one character.
     */
    private static String phonePattern = "^[0-9\\-#\\+\\*\\(\\)]+$";
    /**
     * Dial codes for which normalizeNumber keeps the prefix on the number.
     */
    private static List<String> fallbackCodes = Arrays.asList("7", "47", "39");

    public CountryPrefixResolver(Context context) {
        this.context = context;
    }

    /**
     * Looks only at the first three digits. Starting with the first digit, it extends the code one
     * digit at a time while more than one entry matches, and keeps a longer code only if it still
     * matches something. For "4812...", "+4" matches many entries and "+48" fewer; if "+481"
     * matched none, the "+48" list is kept. A first digit that matches nothing gives an empty
     * array.
     */
    final Country[] resolveCountries(String number) {
        assert number.length() > 5;
        {
            String num = number.substring(0, 3);
            ArrayList<String> countries = new ArrayList<String>();
            StringBuilder substr = new StringBuilder();
            int i = 0;
            char c = num.charAt(i);
            int j = Character.getNumericValue(c);
            substr.append(j);
            countries = findCountriesByCode(j);
            for (i = 1; i < num.length() && countries.size() > 1; i++) {
                ArrayList<String> tmp = new ArrayList<String>();
                c = num.charAt(i);
                j = Character.getNumericValue(c);
                substr.append(j);
                tmp = findCountriesByCode(Integer.parseInt(substr.toString()));
                if (tmp.size() > 0) {
                    countries = tmp;
                } else {
                    break;
                }
            }
            Country[] items = new Country[countries.size()];
            for (i = 0; i < items.length; i++) {
                items[i] = new Country(this, countries.get(i));
            }
            return items;
        }
    }

    private ArrayList<String> findCountriesByCode(int num) {
        ArrayList<String> res = new ArrayList<String>();
        if (countries == null) {
            // Loaded on first use and reused by later calls on this instance.
            countries = context.getResources().getStringArray(R.array.countries_list);
        }
        for (int i = 0; i < countries.length; i++) {
            // Substring match, so code 4 matches every entry with "+4" in it, for example "+44"
            // and "+48".
            if (countries[i].contains("+" + num)) {
                res.add(countries[i]);
            }
        }
        return res;
    }

    public static boolean isValidNumber(String number) {
        boolean isValid = Pattern.matches(phonePattern, number);
        return isValid;
    }


    /**
     * Removes every non-digit, then drops a leading "00" or "011", or replaces a single leading
     * "0" with prefix. For example, "0 601-234" with prefix "48" becomes "0601234", then
     * "48601234", then "601234". With prefix "7", the result stays "7601234".
     */
    public static String normalizeNumber(String number, String prefix) {
        String num = number.replaceAll("\\D", "");
        if (num.startsWith("+")) {
            num = num.substring(1);
        } else if (num.startsWith("00")) {
            num = num.substring(2);
        } else if (num.startsWith("011")) {
            num = num.substring(3);
        } else if (num.startsWith("0")) {
            num = prefix + num.substring(1);
        }
        // The prefix is kept for the codes listed in fallbackCodes
        if (num.startsWith(prefix) && !isFallbackCode(prefix)) {
            // replaceFirst treats prefix as a regex; for a digit-only prefix this is a plain
            // literal match.
            num = num.replaceFirst(prefix, "");
        }
        return num;
    }

    private static boolean isFallbackCode(String code) {
        for (String fallbackCode : fallbackCodes) {
            if (fallbackCode.equals(code)) {
                return true;
            }
        }
        return false;
    }
}
