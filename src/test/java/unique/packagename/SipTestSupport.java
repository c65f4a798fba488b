package unique.packagename;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import unique.packagename.service.SipService;
import unique.packagename.service.pjsip.PJSIPManager;
import unique.packagename.http.BackendRule;
import unique.packagename.sip.SipManager;

/**
 * The parts of a SIP test that Android would do beside the application start: SipService
 * created, bindable and started. The account comes from the app's own sign-up, and the app's
 * start opens the engine.
 */
public final class SipTestSupport {

    private SipTestSupport() {
    }

    /** SipService created and bindable, not yet started. */
    private static SipService createSip(Application app) {
        SipService service = Robolectric.buildService(SipService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SipService.class), service.onBind(null));
        return service;
    }

    /**
     * The Polish number signed up through the app's sign-up code, then the app's start
     * (startMonitoring, as the home screen calls it) opening the engine with the app's listener,
     * and SipService started as Android does; waits until the account is registered. Returns
     * {login, password}.
     */
    public static String[] startRegistered(Application app, BackendRule server, String number) throws Exception {
        String[] account = server.signUp("PL", "48", number);
        SipService service = createSip(app);
        VippieApplication.startMonitoring();
        waitFor(() -> SipManager.getService() != null);
        service.onStartCommand(null, 0, 1);
        waitFor(() -> SipManager.getInstance().isRegistered());
        return account;
    }

    /** Undoes startRegistered (BackendRule does it after each test): the engine state is static and outlives a test. */
    public static void stopSip() throws Exception {
        SipManager.getInstance().close();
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
