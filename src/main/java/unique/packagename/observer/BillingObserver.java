/*
 * Abstract holder of one ActivityCallback that subclasses read through the protected field; clear
 * sets it back to null.
 */
package unique.packagename.observer;

public abstract class BillingObserver {
    protected ActivityCallback value;

    public final void setValue(ActivityCallback someValue) {
      value = someValue;
    }

    public final void clear() {
      value = null;
    }
}
