package unique.packagename.util;

/**
 * Told when a yes/no state changes, e.g. whether a SIP registration is wanted.
 */
public interface BooleanCallback {
    void onChanged(boolean value);
}
