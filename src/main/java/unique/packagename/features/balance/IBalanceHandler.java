/*
 * Contract for balance access: handle triggers actions, getBalance returns the cached Balance, and
 * listeners get refresh and balance events.
 */
package unique.packagename.features.balance;

/**
 * Balance fetcher interface
 *
 */
public interface IBalanceHandler {
    enum OnAction {
        REFRESH, ON_REGISTRATION
    }

    public void handle(final OnAction action);

    public Balance getBalance();
    
    public void addListener(final BalanceListener listener);

    public void removeListener(final BalanceListener listener);
}
