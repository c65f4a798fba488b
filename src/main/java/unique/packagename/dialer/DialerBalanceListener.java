/*
 * Receives balance updates and posts the balance text to the fragment's handler as message 5, so
 * the balance button text is set on the thread that owns that handler.
 */
package unique.packagename.dialer;

import unique.packagename.features.balance.Balance;
import unique.packagename.features.balance.BalanceListener;

final class DialerBalanceListener implements BalanceListener {

    final DialerFragment fragment;

    DialerBalanceListener(DialerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onBalance(Balance balance) {
        fragment.handler.sendMessage(fragment.handler.obtainMessage(5, balance.text));
    }

    /**
     * Refresh notifications need no action here; only a delivered balance changes the button.
     */
    @Override
    public final void onRefresh() {
    }
}
