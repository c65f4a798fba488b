/*
 * Activity that shows one page in a WebView. SimpleWebViewClient drives it through the static
 * showProgress and showRetryDialog hooks: a progress dialog appears while loading and a retry
 * dialog on failure. The URL, optional headers, zoom flag and app-state scope come from intent
 * extras, which the static helpers write. createIntent builds a ready intent for the account web
 * page from the stored settings. The resumed flag is checked before any dialog is shown, so none
 * appears after onPause or while finishing. Headers adapts a Bundle of string pairs to a Map so it
 * can be parceled in the intent and passed to WebView.loadUrl.
 */
package unique.packagename.dialer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.webkit.WebView;

import betlic.fortis.yungo.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unique.packagename.BaseActivity;
import unique.packagename.VippieApplication;

public class SimpleWebView extends BaseActivity {

    static final String TAG = SimpleWebView.class.getSimpleName();

    private static final String        EXTRA_URI           = "extra_uri";
    private static final String        EXTRA_HEADERS       = "extra_headers";
    private static final String        EXTRA_ZOOMING       = "extra_zooming";
    /**
     * Read with a default of true, so only an explicit false from disableRegisteredUserScope turns
     * tracking off.
     */
    private static final String        EXTRA_REGISTERED_USER_SCOPE =
            "extra_scope_of_registered_user";

    WebView webView;
    private ProgressDialog             progressDialog;
    /**
     * True between onResume and onPause; both showRetryDialog and setProgressVisible do nothing
     * while it is false.
     */
    boolean resumed = false;
    private SimpleWebViewClient client;
    private Handler handler = new Handler();

    // Called by SimpleWebViewClient while a page is loading
    static void showProgress(SimpleWebView view, boolean visible) {
        view.setProgressVisible(visible);
    }

    // Called by SimpleWebViewClient when a page could not be loaded
    static void showRetryDialog(SimpleWebView view) {
        // The page is blanked first so the failed content is not left behind the dialog; both
        // buttons share one listener.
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

        // Zoom is off unless the intent carries the zoom extra; when it is on, pinch zoom works
        // but the on-screen zoom buttons stay hidden.
        final boolean zooming = getIntent().getBooleanExtra(EXTRA_ZOOMING, false);
        // Set settings
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(zooming);
        webView.getSettings().setBuiltInZoomControls(zooming);
        webView.getSettings().setDisplayZoomControls(false);

        // A wide viewport together with overview mode fits the page width to the screen when it
        // first loads.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Set before loadPage runs, so the first load already goes through this client.
        client = new SimpleWebViewClient(this);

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
        // Stops the client's timeout once the activity leaves the foreground.
        client.cancelTimeout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog so it does not outlive the activity.
        progressDialog.dismiss();
        client = null;

    }

    final void loadPage() {
        final String uri = getIntent().getStringExtra(EXTRA_URI);
        // Headers are optional; without them the plain loadUrl overload is used.
        final Headers headers = (Headers) getIntent().getParcelableExtra(EXTRA_HEADERS);
        if (headers != null) {
            webView.loadUrl(uri, headers);
        } else {
            webView.loadUrl(uri);
        }
    }

    private void setProgressVisible(final boolean visible) {
        if (!isFinishing() && resumed) {
            if (visible) {
                // The isShowing check keeps repeated calls during loading from showing the dialog
                // again.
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
        // True unless disableRegisteredUserScope has put false into the intent.
        return getIntent().getBooleanExtra(EXTRA_REGISTERED_USER_SCOPE, true);
    }

    /**
     * The query carries the user name, password and display language, joined by commas, then
     * Base64-encoded and URI-encoded so characters such as + and / in the Base64 text survive.
     * Disabling the registered-user scope makes isAppStateTracked return false for this screen.
     */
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

    /**
     * Each header is stored as a string in a Bundle so it can be written to a Parcel; the Map
     * methods cast keys and values to String, so a non-string entry throws ClassCastException.
     */
    static class Headers implements Parcelable, Map {

        /**
         * Rebuilds Headers from a parcel, for example when getParcelableExtra reads the headers
         * extra in loadPage.
         */
        public static final Parcelable.Creator<Headers>  CREATOR                = new HeadersCreator();
        Bundle bundle;

        public Headers() {
            bundle = new Bundle();
        }

        protected Headers(final Parcel in) {
            // This class's own loader is passed so the bundle's contents can be unparceled.
            bundle = in.readBundle(getClass().getClassLoader());
        }

        @Override
        public int size() {
            return bundle.size();
        }

        @Override
        public boolean isEmpty() {
            return bundle.isEmpty();
        }

        @Override
        public boolean containsKey(final Object key) {
            return bundle.containsKey((String)key);
        }

        @Override
        public boolean containsValue(final Object value) {
            for (final String k : bundle.keySet()) {
                // Calls value.equals, so a null value throws NullPointerException as soon as the
                // bundle has any key.
                if (value.equals(bundle.getString(k))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Object get(final Object key) {
            return bundle.getString((String)key);
        }

        @Override
        public Object put(final Object key, final Object value) {
            final String name = (String)key;
            final String text = (String)value;
            // The old string is read first so it can be returned as Map.put requires; it is null
            // when the key was absent.
            final String old = bundle.getString(name);
            bundle.putString(name, text);
            return old;
        }

        @Override
        public Object remove(final Object key) {
            final String name = (String)key;
            final String old = bundle.getString(name);
            bundle.remove(name);
            return old;
        }

        @Override
        public void putAll(@NonNull final Map map) {
            // Entries are put one at a time, so keys already present are overwritten.
            for (final Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                bundle.putString((String) entry.getKey(), (String) entry.getValue());
            }
        }

        @Override
        public void clear() {
            bundle.clear();
        }

        @NonNull
        @Override
        public Set<String> keySet() {
            return bundle.keySet();
        }

        @Override
        @NonNull public Collection<String> values() {
            // Builds a fresh list, so changes to it do not reach the headers.
            final Collection<String> collection = new ArrayList<>();
            for (final String key : bundle.keySet()) {
                collection.add(bundle.getString(key));
            }
            return collection;
        }

        @NonNull
        @Override
        public Set<Map.Entry<String, String>> entrySet() {
            // Builds a new set holding one HeaderEntry per key, each created with this map and
            // that key.
            final Set<Map.Entry<String, String>> entries = new HashSet<>();
            for (final String key : bundle.keySet()) {
                entries.add(new HeaderEntry(this, key));
            }
            return entries;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int i) {
            // Writes the whole bundle as one value; the Parcel constructor reads it back with
            // readBundle.
            parcel.writeBundle(bundle);
        }

    }
}
