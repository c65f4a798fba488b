package unique.packagename.features.recharge;

import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Opens the top-up page's child windows as web views stacked in the activity's web view (the back
 * key then works on the last one) and hands the loading progress to the activity.
 */
final class TopUpChromeClient extends WebChromeClient {
	final TopUpActivity activity;

	TopUpChromeClient(TopUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		activity.cookieSyncManager.startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		WebView child = new WebView(activity);
		child.getSettings().setJavaScriptEnabled(true);
		child.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		child.getSettings().setSupportMultipleWindows(true);
		child.setWebChromeClient(this);
		child.setWebViewClient(new TopUpWebViewClient(activity));
		activity.webView.addView(child);
		((WebView.WebViewTransport) resultMsg.obj).setWebView(child);
		resultMsg.sendToTarget();
		return true;
	}

	@Override
	public final void onCloseWindow(WebView window) {
		activity.webView.removeView(window);
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		activity.onProgressChanged(progress);
	}
}
