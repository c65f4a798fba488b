package unique.packagename.util;

import java.util.Locale;

public final class DurationFormatter {

    private DurationFormatter() {
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from one hour on; e.g. 65000 gives "1:05". */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
