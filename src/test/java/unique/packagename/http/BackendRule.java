package unique.packagename.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import unique.packagename.SipTestSupport;
import unique.packagename.VippieApplication;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.flow.SignUpByNumberHandler;
import unique.packagename.registration.signup.flow.SignUpView;
import unique.packagename.settings.SettingsManager;

/**
 * Starts the backend stand-in on 127.0.0.1 and points the app's web_server_url setting at it, as
 * the region screen writes that setting, and the shop settings too.
 */
public final class BackendRule extends ExternalResource {
	public Backend backend;

	@Override
	protected void before() throws Throwable {
		backend = Backend.start();
		SettingsManager settings = VippieApplication.getSettings().registerSipAccount();
		settings.setStringSetting("web_server_url", backend.url());
		settings.setStringSetting("shop_url", backend.url());
		settings.setStringSetting("shop_payment_url", backend.url());
		settings.saveToDefaultPreferences();
		VippieApplication.getStorage().reload();
	}

	/** Undoes what the test started on this backend: the SIP engine (SipTestSupport), then the backend. */
	@Override
	protected void after() {
		try {
			SipTestSupport.stopSip();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		backend.stop();
	}

	/** A listener of the given interface that queues every call as {method name, arguments...}. */
	public static <T> T recorder(Class<T> type, final BlockingQueue<Object[]> calls) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
				(proxy, method, args) -> {
					Object[] call = new Object[1 + (args == null ? 0 : args.length)];
					call[0] = method.getName();
					if (args != null) {
						System.arraycopy(args, 0, call, 1, args.length);
					}
					calls.add(call);
					return null;
				}));
	}

	/**
	 * The next recorded call that is not one of skipped, waiting up to 20 s while the main looper
	 * runs what the app's background work posts to it.
	 */
	public static Object[] next(BlockingQueue<Object[]> calls, String... skipped) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			Object[] call = calls.poll(100, TimeUnit.MILLISECONDS);
			if (call != null && !Arrays.asList(skipped).contains(call[0])) {
				return call;
			}
		}
		throw new AssertionError("no call came back");
	}

	/**
	 * Signs the number up through the app's sign-up flow with the code the backend texted, and
	 * stores the received account in the settings as the sign-up screen does. Returns {login,
	 * password}.
	 */
	public String[] signUp(String countryIso, String countryCode, String number) throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
		SignUpByNumberHandler handler = new SignUpByNumberHandler(context, recorder(SignUpView.class, calls));
		handler.setUdid("udid-" + number);
		RegistrationNumber registrationNumber = new RegistrationNumber(countryIso, countryCode, number);
		handler.startRegistration(registrationNumber, "-1", false);
		assertEquals("onNumberRegistered", next(calls)[0]);
		handler.startSignUpWithCode(registrationNumber, backend.lastSms(registrationNumber.preparedNumber), false);
		Object[] credentials = next(calls, "onCheckResult");
		assertEquals("onCredentialsRequired", credentials[0]);
		SettingsManager settings = VippieApplication.getSettings().registerSipAccount();
		settings.getSetting("settings_key_user_name").value = (String) credentials[1];
		settings.getSetting("settings_key_password").value = (String) credentials[2];
		settings.getSetting("settings_key_country_code").value = countryCode;
		settings.getSetting("settings_key_country_iso").value = countryIso;
		settings.saveToDefaultPreferences();
		return new String[]{(String) credentials[1], (String) credentials[2]};
	}
}
