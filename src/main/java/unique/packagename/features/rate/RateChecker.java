package unique.packagename.features.rate;

import android.content.Context;

/**
 * Rate checker subsystem
 *
 */
public interface RateChecker {
    /**
     * Adds listener. Null value will be ignored
     */
    public void addListener(RateListener l);

    /**
     * Removes listener. Null value will be ignored
     */
    public void removeListener(RateListener l);

    /**
     * Initiates check
     */
    public void checkRate(Context ctx, final String destination);
}
