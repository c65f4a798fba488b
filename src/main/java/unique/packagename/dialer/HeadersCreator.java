/*
 * Parcelable creator that rebuilds SimpleWebView.Headers from a Parcel through its Parcel
 * constructor and allocates arrays of that type.
 */
package unique.packagename.dialer;

import android.os.Parcel;
import android.os.Parcelable;

final class HeadersCreator implements Parcelable.Creator  {

    @Override public final Object createFromParcel(final Parcel in) {
        return new SimpleWebView.Headers(in);
    }

    @Override public final Object[] newArray(final int size) {
        return new SimpleWebView.Headers[size];
    }
}
