/*
 * Rebuilds image attachment events from a Parcel through the protected Parcel constructor and
 * allocates typed arrays for Parcelable unpacking.
 */
package unique.packagename.events.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageAttachmentEventDataCreator implements Parcelable.Creator {
	public final ImageAttachmentEventData createFromParcel(Parcel in) {
        return new ImageAttachmentEventData(in);
    }

    public final ImageAttachmentEventData[] newArray(int size) {
        return new ImageAttachmentEventData[size];
    }
}
