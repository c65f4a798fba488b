/*
 * Restores voicemail events from a Parcel through the protected Parcel constructor and creates
 * typed arrays for Parcelable unpacking.
 */
package unique.packagename.events.data;

import android.os.Parcel;
import android.os.Parcelable;

final class VoicemailEventDataCreator implements Parcelable.Creator {
	public final VoicemailEventData createFromParcel(Parcel in) {
		return new VoicemailEventData(in);
	}

	public final VoicemailEventData[] newArray(int size) {
		return new VoicemailEventData[size];
	}
}
