/*
 * Supplies a new LoginViaQrCodeFragment as this activity's content through BaseFrameActivity's
 * createFragment hook.
 */
package unique.packagename.features.qrCode;

import android.support.v4.app.Fragment;

import unique.packagename.BaseFrameActivity;

public class LoginViaQrCodeActivity extends BaseFrameActivity {
    @Override
    public Fragment createFragment() {
        return new LoginViaQrCodeFragment();
    }
}
