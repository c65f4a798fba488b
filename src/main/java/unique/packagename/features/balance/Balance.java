/*
 * Balance parsed from the server. The constructor turns the currency code into a US-locale symbol
 * and default fraction digits, builds the number format, and checks the server text to decide
 * whether the symbol goes before the amount. It then saves those three settings to preferences for
 * the static CurrencyFormatter helpers.
 */
package unique.packagename.features.balance;

import java.util.Currency;
import java.util.Locale;

import com.jalvatra.logging.Logger;

import unique.packagename.VippieApplication;
import unique.packagename.settings.AppSettings;

/**
 * Holds balance info
 *
 */
public final class Balance extends CurrencyFormatter {
    public final String text;
    private final double value;
    private final String currencyCode;

    public Balance(final String text, final double value, final String currencyCode) {
        try {
            final Currency c = Currency.getInstance(currencyCode);
            currencySymbol = c.getSymbol(Locale.US);
            fractionDigits = c.getDefaultFractionDigits();

            // Currencies with no fixed minor unit report -1, so two digits are used instead.
            if (fractionDigits == -1) {
                fractionDigits = 2;
            }
        } catch (final IllegalArgumentException e) {
            Logger.error(e);

            // An unknown code becomes its own symbol and keeps the fraction digits loaded by the
            // superclass constructor.
            currencySymbol = currencyCode;
        }

        this.text = text;
        this.currencyCode = currencyCode;
        this.value = value;

        numberFormat = createFormat(fractionDigits);

        // Text "$12.50" with code USD gives symbol "$" and onLeft true, while text "12.50 $" gives
        // false.
        onLeft = text.startsWith(currencySymbol);

        final AppSettings settings = VippieApplication.getSettings();

        // Persisted so the static format and withSymbol use this currency.
        settings.getPreferenceStore().get("currency_symbol").value = currencySymbol;
        settings.getPreferenceStore().get("currency_on_left").setValue(onLeft);
        settings.getPreferenceStore().get("currency_fraction_digits").setValue(fractionDigits);
        settings.getPreferenceStore().save();
    }
}
