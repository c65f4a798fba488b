/*
 * Models a voicemail event stored under the voicemail content URI. It has empty, copy, Cursor and
 * Parcel constructors, plus a creator for restoring it from a Parcel.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import unique.packagename.events.VoicemailsContract;

public class VoicemailEventData extends EventData {

    public static final Parcelable.Creator<VoicemailEventData> CREATOR = new VoicemailEventDataCreator();

	public VoicemailEventData() {
		super();
	}

	public VoicemailEventData(EventData event) {
		super(event);
	}

	public VoicemailEventData(Cursor cursor) {
		super(cursor);
	}

    @Override
    public final EventData newEvent() {
        return new VoicemailEventData();
    }

    @Override
	public final int getType() {
		return 2;
	}

    @Override
    protected final Uri getContentUri() {
        return VoicemailsContract.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected VoicemailEventData(Parcel in) {
        super(in);
    }
}
