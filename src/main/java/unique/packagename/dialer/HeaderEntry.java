/*
 * Map entry view over one key of a SimpleWebView.Headers bundle: reads and writes go straight to
 * the bundle, so a change made through setValue shows up in the headers themselves.
 */
package unique.packagename.dialer;

import java.util.Map;

final class HeaderEntry implements Map.Entry {


    final SimpleWebView.Headers headers;
    final String key;

    HeaderEntry(SimpleWebView.Headers headers, String key) {
        this.headers = headers;
        this.key = key;
    }

    @Override
    public final Object getKey() {
        return key;
    }

    @Override
    public final Object getValue() {
        return headers.bundle.getString(key);
    }

    @Override
    public final Object setValue(final Object value) {
        // Values must be Strings; anything else throws ClassCastException before the bundle is
        // touched.
        final String value0 = (String)value;
        final String old = headers.bundle.getString(key);
        headers.bundle.putString(key, value0);
        return old;
    }
}
