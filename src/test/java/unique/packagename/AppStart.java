package unique.packagename;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvatra.pjsipwrapper.PjsipStack;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;
import com.android.vending.billing.InAppBillingStandIn;
import unique.packagename.contacts.HostContacts;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.contacts.auth.AccountAuthenticatorService;
import unique.packagename.features.gallery.HostMedia;
import unique.packagename.features.profile.UserProfileManager;
import unique.packagename.http.BackendRule;
import unique.packagename.service.SipService;
import unique.packagename.sip.SipManager;

/**
 * The start command (see README): runs the app as Android would, under Robolectric. The
 * backend replacement runs on 127.0.0.1 and the app's web_server_url setting points at it before
 * the Application class starts; the manifest's launcher activity is started, and each screen it
 * opens in turn is started too, as the system would. It prints the screen that shows (activity and
 * visible texts) and saves a screenshot to target/start.png. Left out of the default test run.
 * With -Dstart.account=&lt;number&gt;, that Polish number is first signed up with the backend and the
 * account and settings are put in place as the sign-up screen leaves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.HostApplication.class,
		shadows = {AppStart.HostAccountManager.class, AppStart.HostContentResolver.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	static Backend backend;
	/** The app's services that the system has started, by class name. */
	static final Map<String, Service> services = new HashMap<>();

	/** The app's own Application, with the backend setting in place before it starts. */
	public static class HostApplication extends VippieApplication {
		@Override
		public void onCreate() {
			try {
				backend = Backend.start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("web_server_url", backend.url()).putString("shop_url", backend.url())
					.putString("shop_payment_url", backend.url()).commit();
			// The system's part of binding Google Play's billing service: its stand-in answers.
			shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
					new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
					new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
					new InAppBillingStandIn());
			super.onCreate();
		}
	}

	/**
	 * The system's part of AccountManager.addAccount: binds the app's authenticator service, asks
	 * it to add an account and starts the screen it answers with.
	 */
	@Implements(AccountManager.class)
	public static class HostAccountManager extends ShadowAccountManager {
		@Implementation
		@Override
		protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options, final Activity activity,
				AccountManagerCallback<Bundle> callback, Handler handler) {
			// The call comes from the system, which holds this permission.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
			try {
				IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
						Robolectric.setupService(AccountAuthenticatorService.class)
								.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
				authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
					@Override
					public void onResult(Bundle result) {
						Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
						if (intent != null) {
							activity.startActivity(intent);
						}
					}

					@Override
					public void onRequestContinued() {
					}

					@Override
					public void onError(int code, String message) {
						System.out.println("add account failed: " + code + " " + message);
					}
				}, accountType, authTokenType, requiredFeatures, options == null ? new Bundle() : options);
			} catch (android.os.RemoteException e) {
				throw new IllegalStateException(e);
			}
			return null;
		}
	}

	/** The system's part of ContentResolver.requestSync, as HostContacts does it. */
	@Implements(ContentResolver.class)
	public static class HostContentResolver extends ShadowContentResolver {
		@Implementation
		protected static void requestSync(Account account, String authority, Bundle extras) {
			try {
				HostContacts.startSync(account, authority, extras);
			} catch (android.os.RemoteException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void start() throws Exception {
		HostContacts.install();
		HostMedia.install();
		// The device's default notification sound, which the app's message and voicemail alerts play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo());
		String number = System.getProperty("start.account");
		if (number != null) {
			BackendRule signUp = new BackendRule();
			signUp.backend = backend;
			String[] login = signUp.signUp("PL", "48", number);
			UserProfileManager.getInstance().edit().setUsername(login[0]).commit();
			AccountAuthenticator.createAccount(RuntimeEnvironment.getApplication(), login[0], login[1], login[1]);
		}
		// The system's part of the app's bindService for its SIP service; startService is done in idle().
		SipService sip = Robolectric.setupService(SipService.class);
		services.put(SipService.class.getName(), sip);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), SipService.class), sip.onBind(null));
		Activity activity = Robolectric.buildActivity(Main.class).setup().get();
		for (int screens = 0; screens < 10; screens++) {
			idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(activity).getNextStartedActivity();
			}
			if (next == null || next.getComponent() == null) {
				break;
			}
			System.out.println("started: " + next.getComponent().getClassName());
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		idle();
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		System.out.println("screen: " + activity.getClass().getName());
		System.out.println("sip registered: " + SipManager.getInstance().isRegistered() + ", REGISTERs: " + PjsipStack.registerCount());
		System.out.println("texts: " + texts);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
		backend.stop();
	}

	/**
	 * Lets the main looper run, its clock going with the time, until a screen is started, or for
	 * at most 15 s; starts the app's services (creating each once) when the app asks the system to.
	 */
	private static void idle() throws Exception {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				String name = service.getComponent().getClassName();
				if (!services.containsKey(name)) {
					services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create().get());
				}
				services.get(name).onStartCommand(service, 0, i + 1);
			}
			if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
				return;
			}
			Thread.sleep(100);
		}
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
