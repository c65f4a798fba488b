/*
 * Empty interface that serves as the value type held by BillingObserver.
 */
package unique.packagename.observer;

public interface ActivityCallback {}
