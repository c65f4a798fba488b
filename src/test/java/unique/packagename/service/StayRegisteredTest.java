package unique.packagename.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalvatra.pjsipwrapper.PjsipStack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unique.packagename.SipTestSupport;
import unique.packagename.VippieApplication;
import unique.packagename.sip.SipManager;

/**
 * J25: with the app monitoring the network, losing the connection and getting it back makes the
 * SIP service register the account again with the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class StayRegisteredTest {

	@After
	public void stopSip() throws Exception {
		SipTestSupport.stopSip();
	}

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
	public void registersAgainWhenTheNetworkComesBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SipTestSupport.startRegistered(app);
		// As the launcher screen (Main) leaves it once the account is there.
		VippieApplication.setAppRunning(true);
		VippieApplication.startMonitoring();
		network(app, false);
		final int before = PjsipStack.registerCount();
		network(app, true);
		SipTestSupport.waitFor(() -> PjsipStack.registerCount() > before);
		SipTestSupport.waitFor(() -> SipManager.getInstance().isRegistered());
	}
}
