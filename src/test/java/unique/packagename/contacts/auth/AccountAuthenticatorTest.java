package unique.packagename.contacts.auth;

import static org.junit.Assert.assertEquals;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {

	/** Adding the first account leads to the welcome screen; a second one only to the refusal. */
	@Test
	public void addAccountOpensWelcomeOnlyWhileNoAccountExists() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AccountAuthenticator authenticator = new AccountAuthenticator(context);

		Bundle first = authenticator.addAccount(null, "betlic.fortis.yungo", null, null, null);
		Intent welcome = first.getParcelable(AccountManager.KEY_INTENT);
		assertEquals("unique.packagename.registration.signup.WelcomeActivity", welcome.getComponent().getClassName());

		AccountAuthenticator.createAccount(context, "48600100200", "secret", "secret");
		Bundle second = authenticator.addAccount(null, "betlic.fortis.yungo", null, null, null);
		Intent refused = second.getParcelable(AccountManager.KEY_INTENT);
		assertEquals(AccountFailedActivity.class.getName(), refused.getComponent().getClassName());
	}
}
