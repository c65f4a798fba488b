package unique.packagename.dialer;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class SimpleWebView$Headers implements Parcelable, Map {

    public static final Parcelable.Creator<SimpleWebView$Headers>  CREATOR                = new SimpleWebView$Headers$2();
    Bundle bundle;

    public SimpleWebView$Headers() {
        bundle = new Bundle();
    }

    protected SimpleWebView$Headers(final Parcel in) {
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
        final Collection<String> collection = new ArrayList<>();
        for (final String key : bundle.keySet()) {
            collection.add(bundle.getString(key));
        }
        return collection;
    }

    @NonNull
    @Override
    public Set<Map.Entry<String, String>> entrySet() {
        final Set<Map.Entry<String, String>> entries = new HashSet<>();
        for (final String key : bundle.keySet()) {
            entries.add(new SimpleWebView$Headers$1(this, key));
        }
        return entries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeBundle(bundle);
    }

}
