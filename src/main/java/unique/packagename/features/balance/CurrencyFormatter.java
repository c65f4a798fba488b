/*
 * Formats amounts from currency settings kept in preferences. The static helpers read the symbol,
 * its side and the fraction digits on every call, while an instance reads them once when it is
 * built. Balance overwrites those preferences, so formatting follows the most recently loaded
 * balance.
 */
package unique.packagename.features.balance;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

import unique.packagename.VippieApplication;
import unique.packagename.settings.AppSettings;

/**
 * Supplies utils to format amount
 * 
 * 
 */
public class CurrencyFormatter {
    /**
     * Uses the US locale, fixed digits, no grouping and truncation toward zero. With 2 digits,
     * 1234.567 gives "1234.56" and -1.239 gives "-1.23".
     */
    protected static NumberFormat createFormat(final int fractionDigits) {
        final NumberFormat f = NumberFormat.getInstance(Locale.US);
        f.setMaximumFractionDigits(fractionDigits);
        f.setMinimumFractionDigits(fractionDigits);
        f.setRoundingMode(RoundingMode.DOWN);
        f.setGroupingUsed(false);

        return f;
    }

    /**
     * Formats amount to user preferred format
     */
    public static String format(final double amount) {
        final AppSettings settings = VippieApplication.getSettings();

        // If the stored value is not an integer, parseInt throws NumberFormatException.
        int fDigits = Integer.parseInt(settings.getPreferenceStore().get("currency_fraction_digits").value);

        return withSymbol(createFormat(fDigits).format(amount));
    }

    /**
     * Applies currency symbol to amount
     * 
     * @param amount
     * @return formatted out result
     */
    public static String withSymbol(final String amount) {
        final AppSettings settings = VippieApplication.getSettings();

        final String currencySymbol = settings.getPreferenceStore().get("currency_symbol").value;

        final boolean onLeft =
                Boolean.parseBoolean(settings.getPreferenceStore().get("currency_on_left").value);

        // No space is added: symbol "$" with "3.14" gives "$3.14" on the left and "3.14$"
        // otherwise.
        if (onLeft) {
            return currencySymbol + amount;
        } else {
            return amount + currencySymbol;
        }
    }

    protected boolean onLeft = true;
    protected String currencySymbol = "";
    protected int fractionDigits = 2;
    protected NumberFormat numberFormat;

    /**
     * The stored preferences replace the field defaults here, and a subclass constructor may
     * replace them again.
     */
    public CurrencyFormatter() {
        final AppSettings settings = VippieApplication.getSettings();

        currencySymbol = settings.getPreferenceStore().get("currency_symbol").value;
        onLeft =
                Boolean.parseBoolean(settings.getPreferenceStore().get("currency_on_left").value);
        fractionDigits =
                Integer.parseInt(settings.getPreferenceStore().get("currency_fraction_digits").value);

        numberFormat = createFormat(fractionDigits);
    }
}
