/*
 * Shows a web page that is loaded with a POST to a bonus URL taken from resources, inside a popup
 * layout with a close button. BonusWebViewClient and BonusChromeClient receive this activity and
 * read or write its package fields: webView, progressBar, cookieSyncManager and errorShown. Child
 * windows opened by the page are stacked as child views of webView. The back key navigates the
 * newest of these. When the activity is destroyed, the balance handler is asked to refresh.
 */
package unique.packagename.features.balance.bonus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.PlainActivity;
import unique.packagename.VippieApplication;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.balance.IBalanceHandler.OnAction;

import com.jalvatra.log.Logger;

public class BonusGetActivity extends PlainActivity {

	/**
	 * Main page view; popup WebViews created by BonusChromeClient are added to it as children,
	 * newest last.
	 */
	protected WebView webView;
	
	ProgressBar progressBar;
	private Context context;
	
	/**
	 * Created in onCreate and restarted by BonusChromeClient whenever a child window opens.
	 */
	CookieSyncManager cookieSyncManager;
	
	/**
	 * Set by BonusWebViewClient.onReceivedError and cleared in onCreate and onResume; while true,
	 * the back key does not navigate inside the WebView.
	 */
	boolean errorShown;
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    errorShown = false;
	    // request progress window
	    getWindow().requestFeature(Window.FEATURE_PROGRESS);
	    // Window features must be requested before the content view is set; Android throws if
	    // requestFeature comes after setContentView.
	    setContentView(R.layout.webview_popup);
		
		context = this;
		
	    // The sync manager must exist before any WebView loads, because
	    // BonusChromeClient.onCreateWindow calls startSync on this field.
	    cookieSyncManager = CookieSyncManager.createInstance(this);
	    cookieSyncManager.startSync();
	    CookieManager.getInstance().setAcceptCookie(true);
	    
	    webView = (WebView) findViewById(R.id.web_view_screen);
	    progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
	    
	    webView.setWebViewClient(new BonusWebViewClient(this));
	    webView.setWebChromeClient(new BonusChromeClient(this));
	    
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setAppCacheEnabled(false);
		
		ImageView closeB = (ImageView) findViewById(R.id.message_notification_close_btn);
		closeB.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		TextView title = (TextView) findViewById(R.id.dialog_title);
		title.setText(R.string.account_get_more_title);
		// The page is requested with POST and a null body, so no form data is sent.
		webView.postUrl(getString(R.string.account_bonus_get_more), null);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // A new visit clears a previous load error, so back navigation works again.
	    errorShown = false;
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    
	    // The handler is null-checked because the features may not provide a balance handler.
	    IBalanceHandler balanceHandler = VippieApplication.getFeatures().getBalanceHandler();
		if (balanceHandler != null) {
			balanceHandler.handle(OnAction.REFRESH);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    WebView currentWebView = null;
			try {
				// The last child is the most recently opened popup; if there is none, the result
				// is null or the lookup throws and is logged, and the main WebView is used
				// instead.
				currentWebView = (WebView) webView.getChildAt(webView.getChildCount() - 1);	
			} catch (Throwable e) {
				Logger.warn("BonusGetActivity onKeyDown ", e);
			}
		
		
		if (currentWebView == null) {
			currentWebView = webView;
		}
		boolean result = false;
		// Back goes back inside the current view only if it has history and no load error has been
		// seen; otherwise the default key handling runs, which for back closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && currentWebView.canGoBack() && !errorShown) {
			currentWebView.goBack();
			result = true;
		} else {
		    result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
}
