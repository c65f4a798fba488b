package unique.packagename.dialer;

import android.view.View;

final class DialerFragment$3 implements View.OnClickListener {

    final DialerFragment fragment;

    DialerFragment$3(DialerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        DialerFragment.openWebPage(fragment);
    }
}
