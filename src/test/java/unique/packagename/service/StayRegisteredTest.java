package unique.packagename.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalvatra.pjsipwrapper.PjsipStack;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unique.packagename.SipTestSupport;
import unique.packagename.VippieApplication;
import unique.packagename.http.BackendRule;
import unique.packagename.sip.SipManager;

/**
 * An account signed up through the app and opened by the app's start stays registered while
 * the app idles, with no REGISTER after the first, and a network that comes back brings one new
 * REGISTER and the account registered again.
 */
@RunWith(RobolectricTestRunner.class)
public class StayRegisteredTest {

	@Rule
	public final BackendRule server = new BackendRule();

	private static void network(Application app, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null;
		shadowOf(cm).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void staysRegisteredAndRegistersAgainWhenTheNetworkComesBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final int start = PjsipStack.registerCount();
		SipTestSupport.startRegistered(app, server, "600100200");
		// As the launcher screen (Main) leaves it once the account is there.
		VippieApplication.setAppRunning(true);
		for (int second = 0; second < 10; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
		}
		assertTrue(SipManager.getInstance().isRegistered());
		assertEquals(1, PjsipStack.registerCount() - start);

		network(app, false);
		network(app, true);
		SipTestSupport.waitFor(() -> PjsipStack.registerCount() - start == 2);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SipManager.getInstance().isRegistered());
		assertEquals(2, PjsipStack.registerCount() - start);
	}
}
