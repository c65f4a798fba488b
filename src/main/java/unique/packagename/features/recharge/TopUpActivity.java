/*
 * Loads a top-up web page in a WebView by posting the user's login, with JavaScript, pop-up
 * windows and cookies enabled. TopUpJavascriptInterface is exposed to page scripts as "cpjs".
 * Subclasses change the layout through setLayout and add views through initViews, both called from
 * onCreate; onProgressChanged is an empty hook here. The back key steps back through web history,
 * in the newest child window when there is one, until markClosing is called.
 */
package unique.packagename.features.recharge;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import org.apache.http.util.EncodingUtils;

import unique.packagename.PlainActivity;
import unique.packagename.VippieApplication;

public class TopUpActivity extends PlainActivity
{
  CookieSyncManager cookieSyncManager;
  protected WebView webView;
  private Context context;
  boolean closing;

  // Once closing, the back key no longer walks back through the web history
  boolean markClosing() {
    closing = true;
    return true;
  }
  
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    closing = false;
    
    // Window features must be requested before content is set, so this comes ahead of setLayout.
    getWindow().requestFeature(Window.FEATURE_PROGRESS);
    setLayout();
    
    context = this;
        
    cookieSyncManager = CookieSyncManager.createInstance(this);
    // Cookie syncing starts before the first load, so cookies set by the posted page are kept.
    cookieSyncManager.startSync();
    CookieManager.getInstance().setAcceptCookie(true);

    webView = (WebView) findViewById(R.id.web_view_screen);
    
    initViews();
    
    webView.setWebViewClient(new TopUpWebViewClient(this));
    webView.setWebChromeClient(new TopUpChromeClient(this));
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setSupportMultipleWindows(true);
    
    TopUpJavascriptInterface javascriptInterface = new TopUpJavascriptInterface(this);
    webView.addJavascriptInterface(javascriptInterface, "cpjs");
    
    webView.getSettings().setAppCacheEnabled(false);
    
    // The body is the form field "l" carrying the stored login.
    String postData = "l=" + VippieApplication.getSettings().getLogin();

    webView.postUrl("https://mobile.topup-provider.example/SimpleTopUp?lng=en", EncodingUtils.getBytes(postData, "base64"));
  }
  
  protected void setLayout() {
    setContentView(R.layout.web_view);
  }
  
  protected void initViews() {
  
  }

  protected void onProgressChanged(int progress) {
    
  }
  
  protected void onResume() {
    super.onResume();
    // Resetting on resume re-enables back navigation through web history when the screen returns.
    closing = false;
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event) 
  {
      // The last child of webView is treated as the active window. With no children getChildAt
      // returns null, and a non-WebView child throws, which is logged; both cases fall back to
      // webView itself.
      WebView activeWebView = null;
      try {
        activeWebView = (WebView)webView.getChildAt(webView.getChildCount() - 1);
      } catch (Throwable t) {
        Logger.error("TopUpActivity onKeyDown ", t);
      }
      if (activeWebView == null) {
        activeWebView = webView;
      }
      if ((keyCode == KeyEvent.KEYCODE_BACK) && (activeWebView.canGoBack()) && (!closing)) {
        activeWebView.goBack();
        return true;
      }
      return super.onKeyDown(keyCode, event);
  }
 }
