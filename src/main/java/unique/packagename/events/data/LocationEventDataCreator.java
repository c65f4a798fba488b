/*
 * Restores location events from a Parcel through the protected Parcel constructor and creates
 * typed arrays for unpacking.
 */
package unique.packagename.events.data;

import android.os.Parcel;
import android.os.Parcelable;

final class LocationEventDataCreator implements Parcelable.Creator {
	public final LocationEventData createFromParcel(Parcel in) {
        return new LocationEventData(in);
    }

    public final LocationEventData[] newArray(int size) {
        return new LocationEventData[size];
    }
}
