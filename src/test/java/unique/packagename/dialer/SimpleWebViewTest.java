package unique.packagename.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.webkit.WebViewClient;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import betlic.fortis.yungo.R;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.http.BackendRule;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.tabs.TabsFragmentActivityTest;

@RunWith(RobolectricTestRunner.class)
public class SimpleWebViewTest {

	@Rule
	public final BackendRule server = new BackendRule();

	/** The drawer's "Account" opens the web account portal, logged in with the account's token. */
	@Test
	public void drawerAccountOpensPortalWithLoginToken() throws Exception {
		String[] account = server.signUp("GB", "44", "7700900400");
		AccountAuthenticator.createAccount(RuntimeEnvironment.getApplication(), account[0], account[1], account[1]);
		TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TabsFragmentActivityTest.openDrawerEntry(tabs, R.string.more_account);
		Intent portal = shadowOf(tabs).getNextStartedActivity();
		assertEquals(SimpleWebView.class.getName(), portal.getComponent().getClassName());

		SimpleWebView web = Robolectric.buildActivity(SimpleWebView.class, portal).setup().get();
		String url = shadowOf(web.webView).getLastLoadedUrl();
		String prefix = "https://mobile.webapp.example/Home/Index?logintoke=";
		assertTrue(url, url.startsWith(prefix));
		assertEquals(account[0] + "," + account[1] + "," + Locale.getDefault().getDisplayLanguage(),
				new String(Base64.decode(Uri.decode(url.substring(prefix.length())), Base64.DEFAULT)));
	}

	/** A page that fails to load (offline) offers the retry dialog, whose "Try again" loads it again. */
	@Test
	public void failedLoadOffersRetry() throws Exception {
		String page = "https://mobile.webapp.example/Home/Index";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleWebView.class);
		SimpleWebView.disableRegisteredUserScope(intent);
		SimpleWebView.putUrlExtra(intent, page);
		SimpleWebView web = Robolectric.buildActivity(SimpleWebView.class, intent).setup().get();
		shadowOf(web.webView).getWebViewClient().onReceivedError(web.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
		assertEquals("about:blank", shadowOf(web.webView).getLastLoadedUrl());
		AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(retry.isShowing());
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page, shadowOf(web.webView).getLastLoadedUrl());
	}
}
