package unique.packagename.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A SimpleDateFormat for fixed machine formats (file names, server dates): always US digits and
 * names, whatever the device locale.
 */
public class DateFormatter extends SimpleDateFormat {

    public DateFormatter(String pattern) {
        super(pattern, Locale.US);
    }
}
