package unique.packagename;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unique.packagename.contacts.ContactLookup;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.service.ServiceDispatcher;
import unique.packagename.util.imageloader.AppImageLoader;

@RunWith(RobolectricTestRunner.class)
public class VippieApplicationTest {

	/** J1: the process start leaves the SIP service hook, the contacts lookup and the image cache ready. */
	@Test
	public void processStartReadiesServiceContactsAndImages() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof VippieApplication);
		assertNotNull(ServiceDispatcher.getInstance());
		assertTrue(ContactSourceHolder.contactSource instanceof ContactLookup);
		assertTrue(AppImageLoader.getInstance().isInited());
	}
}
