/*
 * Immutable rate lookup result handed to RateListener; only code in this package can construct it.
 */
package unique.packagename.features.rate;

/**
 * 
 * Value container for rate info
 * 
 * 
 */
public final class RateInfo {
    public final String destination;
    public final String rate;
    public final String smsRate;
    public final String duration;
    public final String prefix;

    RateInfo(final String _destination, final String _rate, final String _smsRate, final String _prefix) {
        destination = _destination;
        rate = _rate;
        // The constructor takes no duration, so this field is always null and toString prints it
        // as null.
        duration = null; 
        prefix = _prefix;
        smsRate = _smsRate;
    }

    @Override
    public String toString() {
        return "RateInfo [mDestination=" + destination + ", mRate=" + rate + ", mSmsRate="+smsRate+", mDuration=" + duration + ", mPrefix=" + prefix + "]";
    }
}
