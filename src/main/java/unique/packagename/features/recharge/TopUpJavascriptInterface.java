package unique.packagename.features.recharge;

import android.webkit.JavascriptInterface;

import com.jalvatra.logging.Logger;

/**
 * The "cpjs" object of the top-up page: TopUpWebViewClient hands it each loaded page's html.
 */
final class TopUpJavascriptInterface {
	final TopUpActivity activity;

	TopUpJavascriptInterface(TopUpActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public final void onPageLoaded(String html) {
		Logger.log();
	}
}
