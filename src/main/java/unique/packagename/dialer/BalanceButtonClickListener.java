/*
 * Click handler for the dialer's balance button; every tap delegates to DialerFragment.openWebPage
 * with the owning fragment.
 */
package unique.packagename.dialer;

import android.view.View;

final class BalanceButtonClickListener implements View.OnClickListener {

    final DialerFragment fragment;

    BalanceButtonClickListener(DialerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        DialerFragment.openWebPage(fragment);
    }
}
