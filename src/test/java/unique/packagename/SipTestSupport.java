package unique.packagename;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import unique.packagename.service.SipService;
import unique.packagename.service.pjsip.PJSIPManager;
import unique.packagename.settings.SettingsManager;

/**
 * The parts of a SIP test that Android would do beside the application start: the SIP account in
 * the settings as sign-up leaves it, and SipService created, started and bindable.
 */
public final class SipTestSupport {

    private SipTestSupport() {
    }

    public static SipService startSip(Application app) {
        SipService service = createSip(app);
        service.onStartCommand(null, 0, 1);
        return service;
    }

    /** The settings in place and SipService created and bindable, not yet started. */
    private static SipService createSip(Application app) {
        SettingsManager store = VippieApplication.getSettings().getPreferenceStore();
        store.getSetting("settings_key_user_name").value = "1001";
        store.getSetting("settings_key_password").value = "secret";
        store.getSetting("settings_key_sip_server").value = "sip.test";
        store.getSetting("settings_key_sip_port").value = "5060";
        SipService service = Robolectric.buildService(SipService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SipService.class), service.onBind(null));
        return service;
    }

    /**
     * The engine opened, then the service started, so SipManager hears the registration that the
     * start brings; then waits until the account is registered.
     */
    public static void startRegistered(Application app) throws Exception {
        SipService service = createSip(app);
        unique.packagename.sip.SipManager.getInstance().open(true);
        service.onStartCommand(null, 0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return unique.packagename.sip.SipManager.getInstance().isRegistered();
            }
        });
    }

    /** Undoes startSip: the engine state is static and outlives a test. */
    public static void stopSip() throws Exception {
        unique.packagename.sip.SipManager.getInstance().close();
        if (PJSIPManager.isInitialized()) {
            PJSIPManager.release();
        }
    }

    /** Runs the main looper until the condition holds; engine events come from other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }
}
