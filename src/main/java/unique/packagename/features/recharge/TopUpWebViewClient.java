/*
 * Drives the top-up web page. Any URL containing #exit closes the activity, and every other
 * finished page hands its html to a page-side cpjs.onPageLoaded function.
 */
package unique.packagename.features.recharge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvatra.logging.Logger;

final class TopUpWebViewClient extends WebViewClient {
	final TopUpActivity activity;

	TopUpWebViewClient(TopUpActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.contains("#exit")) {
			activity.finish();
			// Returning true stops the WebView from loading the exit URL.
			return true;
		}
		return false;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Marks the activity as closing before the default handling, so the back key no longer
		// goes back in the page.
		activity.markClosing();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		Logger.log();
		if (url.contains("#exit")) {
			activity.finish();
			return;
		}

		// Wraps the html element's inner markup in head tags and passes it as one string.
		view.loadUrl("javascript:"
				+ "window.cpjs.onPageLoaded('<head>"
				+ "'+document.getElementsByTagName('html')[0].innerHTML+"
				+ "'</head>');");
	}
}
