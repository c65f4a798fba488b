/*
 * Tracks page loads for a SimpleWebView and guards each one with a 20-second watchdog thread.
 * onPageStarted shows progress, clears any earlier watchdog and starts a new one. If pageLoading
 * is still true when that thread wakes, it reloads the page on the UI thread. onPageFinished and
 * onReceivedError both call cancelTimeout, which clears pageLoading and interrupts the thread. One
 * exact exit URL closes the view instead of loading.
 */
package unique.packagename.dialer;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SimpleWebViewClient extends WebViewClient
{
    /**
     * True from onPageStarted until cancelTimeout. The watchdog thread reads it after its sleep to
     * decide whether to reload.
     */
    boolean pageLoading;
    /**
     * Holds only the most recent watchdog thread. Earlier ones are interrupted before it is
     * replaced.
     */
    private Thread timeoutThread;
    final SimpleWebView webView;

    SimpleWebViewClient(SimpleWebView webView)
    {
    	super();
		this.pageLoading = false;
		this.webView = webView;
	}

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        boolean overridden = false;
		// Only an exact string match closes the view. Any other URL returns false, so the WebView
		// loads it normally.
		if(url.equals("https://mobile.vendor.example/Cart/#exit"))
		{
		    this.webView.finish();
		    overridden = true;
        }

        return overridden;
    }

    @Override
    public final void onPageFinished(WebView view, String url)
    {
        this.cancelTimeout();
        SimpleWebView.showProgress(this.webView, false);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        // Any reported load error stops the watchdog and offers the retry dialog.
        this.cancelTimeout();
		SimpleWebView.showRetryDialog(this.webView);
	}

    public final void cancelTimeout()
    {
        // Clearing the flag also stops a watchdog that wakes at about the same time without being
        // interrupted.
        this.pageLoading = false;
		if(this.timeoutThread != null)
		    this.timeoutThread.interrupt();
	}

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Cancels any earlier load's watchdog first, so only the newest page can trigger a reload.
        this.cancelTimeout();
        this.pageLoading = true;
		SimpleWebView.showProgress(this.webView, true);
		this.timeoutThread = new Thread(new Runnable()
		{
		    @Override
		    public final void run()
		    {
		        try
		        {
		            Thread.sleep(20000L);
		            // Example: a page started at t=0 that has not finished or failed by t=20000 ms
		            // is reloaded through loadPage.
		            if(pageLoading)
                    {
                        webView.runOnUiThread(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                webView.loadPage();
                            }
                        });
                    }
                }
		        catch(InterruptedException e)
                {
                    // cancelTimeout's interrupt ends the sleep here, so an interrupted watchdog
                    // never reloads.
                    Log.e(SimpleWebView.TAG, "Failed to wait for timeout", e);
                }
			}
		});
		this.timeoutThread.start();
	}
}
