package unique.packagename.dialer;

import unique.packagename.features.balance.Balance;
import unique.packagename.features.balance.BalanceListener;

final class DialerFragment$1 implements BalanceListener {

    final DialerFragment fragment;

    DialerFragment$1(DialerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onBalance(Balance balance) {
        fragment.handler.sendMessage(fragment.handler.obtainMessage(5, balance.text));
    }

    @Override
    public final void onRefresh() {
    }
}
