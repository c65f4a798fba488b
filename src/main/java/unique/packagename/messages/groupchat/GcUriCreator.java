/*
 * Rebuilds GcUri objects from a Parcel through GcUri's Parcel constructor and creates GcUri arrays
 * of the requested size for GcUri.CREATOR.
 */
package unique.packagename.messages.groupchat;

import android.os.Parcel;
import android.os.Parcelable;

final class GcUriCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        return new GcUri(parcel);
    }

    @Override
    public final Object[] newArray(final int n) {
        return new GcUri[n];
    }
}
