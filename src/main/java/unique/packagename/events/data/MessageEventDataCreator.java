/*
 * Recreates message events from a Parcel via the protected Parcel constructor and supplies typed
 * arrays for Parcelable unpacking.
 */
package unique.packagename.events.data;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageEventDataCreator implements Parcelable.Creator {
	public final MessageEventData createFromParcel(Parcel in) {
        return new MessageEventData(in);
    }

    public final MessageEventData[] newArray(int size) {
        return new MessageEventData[size];
    }
}
