/*
 * Returns a new DialerFragment from createFragment, and nop takes a View and performs no action.
 */
package unique.packagename.dialer;

import android.support.v4.app.Fragment;
import android.view.View;

import unique.packagename.BaseFrameActivity;

public class DialerFragmentActivity extends BaseFrameActivity {
    @Override
    public final Fragment createFragment() {
        return new DialerFragment();
    }

    public final void nop(final View view) {
        // does nothing
    }
}
