/*
 * Handles navigation in the bonus WebViews. A URL containing "#exit" closes the activity, whether
 * it appears as a navigation or as a finished page. A load error sets the activity's errorShown
 * flag, and any other finished page has its HTML handed to a page-side cpjs object.
 */
package unique.packagename.features.balance.bonus;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvatra.log.Logger;

/**
 * WebViewClient for BonusGetActivity's WebView.
 * 
 */
final class BonusWebViewClient extends WebViewClient {
	
	private final BonusGetActivity activity;
	
	BonusWebViewClient(BonusGetActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result;
		// Returning true stops the WebView from loading the exit URL; any other URL is loaded
		// normally.
		if (url.contains("#exit")) {
			activity.finish();
			result = true;
		} else {
			result = false;
		}
	    return result;
	}
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The flag makes BonusGetActivity.onKeyDown skip in-WebView back navigation until the
		// activity resumes.
		activity.errorShown = true;
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		Logger.debug();
		if (url.contains("#exit")) {
			activity.finish();
		} else {
			// The injected script wraps the html element's inner HTML in head tags and passes it
			// as a string to window.cpjs.onPageLoaded.
			view.loadUrl("javascript:window.cpjs.onPageLoaded(" +
	        		"'<head>'+" +
	        		"document.getElementsByTagName('html')[0].innerHTML+" +
	        		"'</head>');");
		}
	}
}
