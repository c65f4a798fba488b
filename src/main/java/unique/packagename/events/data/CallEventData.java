/*
 * Represents a call-log event stored under CallsContract, carrying a call count. A new call takes
 * the current time and the URI's display name and stores the given count as extra "data1". Rows
 * and parcels restore the count into the count field instead, read from a "count" column or
 * written after the superclass fields.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalvatra.sip.SipFormattedUri;

import java.util.Date;

import unique.packagename.events.CallsContract;

public class CallEventData extends EventData {

    public static final Parcelable.Creator<CallEventData> CREATOR = new Parcelable.Creator<CallEventData>() {
        public CallEventData createFromParcel(Parcel in) {
            return new CallEventData(in);
        }

        public CallEventData[] newArray(int size) {
            return new CallEventData[size];
        }
    };
    /**
     * Filled only by the Cursor and Parcel constructors; the call-creating constructor leaves it 0
     * and keeps its count in extras.
     */
    public int count;

    public CallEventData(SipFormattedUri uri, int type, int count, boolean isGroup) {
        super(uri, new Date().getTime(), type);
        setDisplayName(uri.displayName);
        setNew(isGroup);
        putExtra("data1", count);
    }

    public CallEventData(Cursor c) {
        super(c);
        final int indexCount = c.getColumnIndex("count");
        // The column may be absent from the cursor's projection; an index of -1 leaves count at 0.
        if (indexCount >= 0)
            count = c.getInt(indexCount);
    }

    public CallEventData() {
    }

    @Override
    public final EventData newEvent() {
        return new CallEventData();
    }

    @Override
    protected final Uri getContentUri() {
        return CallsContract.CONTENT_URI;
    }

    @Override
    public final int getType() {
        return 1;
    }

    public CallEventData(EventData e) {
        super(e);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must follow the superclass write, because the Parcel constructor reads count after
        // super(in).
        dest.writeInt(count);
    }

    protected CallEventData(Parcel in) {
        super(in);
        count = in.readInt();
    }
}
