package unique.packagename.util;

/**
 * Phone numbers as the app stores them: without spaces, dashes, dots or brackets.
 */
public final class PhoneNumberFormatter {

    private PhoneNumberFormatter() {
    }

    /** "+48 (22) 123-45-67" gives "+48221234567"; null stays null. */
    public static String format(String number) {
        return number == null ? null : number.replaceAll("[\\s\\-.()]", "");
    }

    /** True for digits with an optional leading "+", after formatting. */
    public static boolean isNumber(String text) {
        return text != null && format(text).matches("\\+?\\d+");
    }
}
