package unique.packagename.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unique.packagename.SipTestSupport;
import unique.packagename.features.profile.UserProfileManager;
import unique.packagename.http.BackendRule;

/**
 * The app's SIP engine registers the account through SipService; the registration state
 * comes back and the dialer's presence indicator shows the user's online icon.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceIndicatorRegistrationTest {

    @Rule
    public final BackendRule server = new BackendRule();

    @Test
    public void registrationShowsInIndicator() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageView icon = new ImageView(app);
        PresenceIndicator indicator = new PresenceIndicator(icon);
        indicator.registerListener();
        SipTestSupport.startRegistered(app, server, "600100200");

        int online = UserProfileManager.getPresenceIcon(UserProfileManager.getInstance().getPresenceStatus());
        assertEquals(online, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
