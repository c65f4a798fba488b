package unique.packagename.registration.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import betlic.fortis.yungo.R;

import unique.packagename.Main;
import unique.packagename.VippieApplication;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	/** The intro's last page closed with its skip button ends the tour for good and opens Main. */
	@Test
	public void skipOnLastPageEndsIntroAndOpensMain() {
		IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertEquals(activity.pagerAdapter.getCount() - 1, activity.pager.getCurrentItem());

		activity.findViewById(R.id.skip).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("true", VippieApplication.getSettings().registerSipAccount().getSetting("was_intro").value);
	}
}
