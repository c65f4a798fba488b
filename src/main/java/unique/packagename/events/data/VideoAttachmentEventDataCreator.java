/*
 * Rebuilds video attachment events from a Parcel through the protected Parcel constructor and
 * creates typed arrays for Parcelable unpacking.
 */
package unique.packagename.events.data;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoAttachmentEventDataCreator implements Parcelable.Creator {
	public final VideoAttachmentEventData createFromParcel(Parcel in) {
        return new VideoAttachmentEventData(in);
    }

    public final VideoAttachmentEventData[] newArray(int size) {
        return new VideoAttachmentEventData[size];
    }
}
