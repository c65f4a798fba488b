package unique.packagename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unique.packagename.tabs.TabsFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/** Without an account the splash waits for the account to be added, then opens the home screen. */
	@Test
	public void splashWaitsForAccountThenOpensHome() {
		Application app = RuntimeEnvironment.getApplication();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		shadowOf(AccountManager.get(app)).addAccount(new Account("48600100200", app.getString(betlic.fortis.yungo.R.string.account_type)));
		shadowOf(Looper.getMainLooper()).idle();

		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(TabsFragmentActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	/**
	 * An account whose token comes back empty is checked again, and a tap on the splash while
	 * that check is queued does not cancel it.
	 */
	@Test
	public void emptyTokenIsRetriedThroughATapOnTheSplash() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(app)).addAccount(new Account("48600100200", app.getString(betlic.fortis.yungo.R.string.account_type)));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(100);
		}
		main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(TabsFragmentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
