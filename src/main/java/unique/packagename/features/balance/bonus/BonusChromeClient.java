/*
 * Hosts the popup windows that pages in the bonus WebView open, and drives the activity's progress
 * bar. onCreateWindow builds a new WebView, adds it as a child of the activity's main WebView and
 * hands it to the engine. onCloseWindow pops the most recently added child, so child windows
 * behave as a stack. The client reads the package fields of BonusGetActivity directly, so it
 * depends on onCreate having set cookieSyncManager, webView and progressBar first.
 */
package unique.packagename.features.balance.bonus;

import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebChromeClient for BonusGetActivity's WebView.
 * 
 */
final class BonusChromeClient extends WebChromeClient {
	private final BonusGetActivity activity;
	
	BonusChromeClient(BonusGetActivity activity) {
		super();
		this.activity = activity;
	}
	
	// Opens each child window in a new WebView added to the activity's WebView
	@Override
	public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		// Cookie sync and acceptance are switched on again before the child loads, so the popup
		// shares the session cookies of the main page.
		activity.cookieSyncManager.startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		WebView newWebView = new WebView(activity);
		newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		newWebView.getSettings().setSupportMultipleWindows(true);
		newWebView.getSettings().setJavaScriptEnabled(true);
		// The same chrome client instance is reused, so windows opened from a child also stack
		// under the main WebView.
		newWebView.setWebChromeClient(this);
		newWebView.setWebViewClient(new BonusWebViewClient(activity));
		activity.webView.addView(newWebView);
		// The engine passes a WebViewTransport in resultMsg; filling it and sending the message
		// completes the window request, and returning true reports that a window was created.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(newWebView);
		resultMsg.sendToTarget();
		return true;
	}
	
	@Override
	public final void onCloseWindow(WebView webView) {
		// We remove the last added web view in response to the window.close() call
		if (activity.webView.getChildCount() > 0) {
			// This pops whichever child is on top, not necessarily the one passed in; with no
			// children, nothing happens.
			activity.webView.removeViewAt(activity.webView.getChildCount() - 1);
		}
	}
	
	@Override
	public final void onProgressChanged(WebView view, int progress) {
		BonusGetActivity act = activity;
		// Example: at 40 with the bar gone, the bar is shown and set to 40; at 100 it is set to
		// 100 and then hidden.
		if (progress < 100 && act.progressBar.getVisibility() == ProgressBar.GONE) {
			act.progressBar.setVisibility(ProgressBar.VISIBLE);
		}
		act.progressBar.setProgress(progress);
		if (progress == 100) {
			act.progressBar.setVisibility(ProgressBar.GONE);
		}
	}
}
