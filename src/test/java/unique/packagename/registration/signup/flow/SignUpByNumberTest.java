package unique.packagename.registration.signup.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unique.packagename.http.BackendRule;
import unique.packagename.registration.signup.data.RegistrationNumber;

@RunWith(RobolectricTestRunner.class)
public class SignUpByNumberTest {

	@Rule
	public final BackendRule server = new BackendRule();

	@Test
	public void numberSignsUpWithTextedCodeAndGetsAccount() throws Exception {
		String[] account = server.signUp("PL", "48", "600100200");

		// The app takes a reply of seven or more characters as the login the backend made.
		assertTrue(account[0], account[0].length() >= 7);
	}

	@Test
	public void loginByIdGetsCredentialsOfTheAccount() throws Exception {
		String[] account = server.signUp("PL", "48", "600100400");
		BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
		RegistrationNumber number = new RegistrationNumber("PL", "48", "600100400");

		new RegistrationRequester(RuntimeEnvironment.getApplication(), BackendRule.recorder(RegistrationCallback2.class, calls))
				.loginById(RuntimeEnvironment.getApplication(), account[0], account[1], number);

		Object[] saved = BackendRule.next(calls, "onRequestStarted", "onRequestFinished");
		assertEquals("saveAccountAndLogin", saved[0]);
		assertEquals(account[0], saved[1]);
		assertEquals(account[1], saved[2]);
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
		SignUpByNumberHandler handler = new SignUpByNumberHandler(RuntimeEnvironment.getApplication(), BackendRule.recorder(SignUpView.class, calls));
		handler.setUdid("udid-1");
		RegistrationNumber number = new RegistrationNumber("PL", "48", "600100300");
		handler.startRegistration(number, "-1", false);
		assertEquals("onNumberRegistered", BackendRule.next(calls)[0]);
		String code = server.backend.lastSms("48600100300");
		assertNotNull(code);

		handler.startSignUpWithCode(number, code.equals("0000") ? "1111" : "0000", false);

		assertEquals("onRequestFailed", BackendRule.next(calls, "onCheckResult")[0]);
		assertEquals("onInvalidCode", BackendRule.next(calls, "onCheckResult")[0]);
	}
}
