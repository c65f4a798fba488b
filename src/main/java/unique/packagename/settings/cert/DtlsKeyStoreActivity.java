/*
 * Screen that hosts the fragment for editing the DTLS key PEM text.
 */
package unique.packagename.settings.cert;

import android.support.v4.app.Fragment;

import unique.packagename.BaseFrameActivity;

public class DtlsKeyStoreActivity extends BaseFrameActivity {
    @Override
    public final Fragment createFragment() {
        return new DtlsKeyStoreFragment();
    }
}
