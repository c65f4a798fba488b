package unique.packagename.dialer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.webkit.WebView;

import betlic.fortis.yungo.R;

import java.util.Locale;

import unique.packagename.BaseActivity;
import unique.packagename.VippieApplication;

public class SimpleWebView extends BaseActivity {

    static final String TAG = SimpleWebView.class.getSimpleName();

    private static final String        EXTRA_URI           = "extra_uri";
    private static final String        EXTRA_HEADERS       = "extra_headers";
    private static final String        EXTRA_ZOOMING       = "extra_zooming";
    private static final String        EXTRA_REGISTERED_USER_SCOPE =
            "extra_scope_of_registered_user";

    WebView webView;
    private ProgressDialog             progressDialog;
    boolean resumed = false;
    private SimpleWebViewClient client;
    private Handler handler = new Handler();

    // Called by SimpleWebViewClient while a page is loading
    static void showProgress(SimpleWebView view, boolean visible) {
        view.setProgressVisible(visible);
    }

    // Called by SimpleWebViewClient when a page could not be loaded
    static void showRetryDialog(SimpleWebView view) {
        if (!view.isFinishing() && view.resumed) {
            view.webView.loadUrl("about:blank");
            view.setProgressVisible(false);
            RetryDialogClickListener retryListener = new RetryDialogClickListener(view);
            new AlertDialog.Builder(view).setTitle(R.string.web_failed)
                    .setPositiveButton(R.string.button_try_again, retryListener)
                    .setNegativeButton(R.string.button_close, retryListener)
                    .setCancelable(false).create().show();
        }
    }

    public static void putUrlExtra (final Intent intent, final String uri) {
        intent.putExtra(EXTRA_URI, uri);
    }

    public static void enableZoomExtra(final Intent intent) {
        intent.putExtra(EXTRA_ZOOMING, true);
    }

    public static void disableRegisteredUserScope(final Intent intent) {
        intent.putExtra(EXTRA_REGISTERED_USER_SCOPE, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getString(R.string.web_loading));

        webView = (WebView) findViewById(R.id.web_view_screen);

        final boolean zooming = getIntent().getBooleanExtra(EXTRA_ZOOMING, false);
        // Set settings
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(zooming);
        webView.getSettings().setBuiltInZoomControls(zooming);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        client = new SimpleWebViewClient(this, (byte) 0);

        webView.setWebViewClient(client);

        // Load requested page
        loadPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        client.cancelTimeout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss();
        client = null;

    }

    final void loadPage() {
        final String uri = getIntent().getStringExtra(EXTRA_URI);
        final SimpleWebView$Headers headers = (SimpleWebView$Headers) getIntent().getParcelableExtra(EXTRA_HEADERS);
        if (headers != null) {
            webView.loadUrl(uri, headers);
        } else {
            webView.loadUrl(uri);
        }
    }

    private void setProgressVisible(final boolean visible) {
        if (!isFinishing() && resumed) {
            if (visible) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public final String getScreenTitle() {
        return null;
    }

    @Override
    protected final boolean isAppStateTracked() {
        return getIntent().getBooleanExtra(EXTRA_REGISTERED_USER_SCOPE, true);
    }

    public static Intent createIntent(final Context context) {
        final String userName = VippieApplication.getSettings().getUserName();
        final String userPassword = VippieApplication.getSettings().getPassword();
        final String userLanguage = Locale.getDefault().getDisplayLanguage();
        final String url = "https://mobile.webapp.example/Home/Index?logintoke="
                + Uri.encode(Base64.encodeToString(String.format("%s,%s,%s", userName, userPassword, userLanguage).getBytes(), Base64.DEFAULT));
        final Intent intent = new Intent(context, SimpleWebView.class);
        SimpleWebView.disableRegisteredUserScope(intent);
        SimpleWebView.putUrlExtra(intent, url);
        return intent;
    }

}
