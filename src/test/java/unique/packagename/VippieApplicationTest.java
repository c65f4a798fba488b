package unique.packagename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unique.packagename.notification.NotificationService;
import unique.packagename.util.imageloader.AppImageLoader;

@RunWith(RobolectricTestRunner.class)
public class VippieApplicationTest {

	/**
	 * J1: the process start reads the settings off the main thread, then, with no account yet,
	 * starts the notification service rather than the SIP monitoring; the image cache is set up.
	 */
	@Test
	public void processStartWithoutAccountStartsTheNotificationService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SipTestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(AppImageLoader.getInstance().isInited());
	}
}
