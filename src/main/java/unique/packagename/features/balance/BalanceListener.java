/*
 * Callbacks from BalanceManager: onRefresh after bonus parsing, onBalance with each new balance.
 */
package unique.packagename.features.balance;

/**
 * Balance listener
 * 
 */
public interface BalanceListener {
    public void onRefresh();

    public void onBalance(final Balance balance);
}
