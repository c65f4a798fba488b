/*
 * Represents a group chat message. The no-argument constructor and the constructors that take a
 * number set type 4, so isGroupChat holds. getContentUri sends save and buildOperation to
 * GroupChatContract.groupChatUri instead of the events table. The message text lives in extra
 * data1 and serves as both body and footer, so getFullText and getDescription carry it.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalvatra.sip.SipUri;

import java.util.Date;

import unique.packagename.events.GroupChatContract;

public class GroupChatEventData extends EventData {
    /**
     * Lets readParcelable rebuild this class instead of a plain EventData.
     */
    public static final Parcelable.Creator<GroupChatEventData> CREATOR = new Parcelable.Creator<GroupChatEventData>() {
        @Override
        public final GroupChatEventData createFromParcel(Parcel in) {
            return new GroupChatEventData(in);
        }

        @Override
        public final GroupChatEventData[] newArray(int size) {
            return new GroupChatEventData[size];
        }
    };

    /**
     * Uses the SIP number as the event number and the current time, and stores data as the message
     * text in data1.
     */
    public static GroupChatEventData create(SipUri sipUri, String data) {
        return new GroupChatEventData(sipUri.number, new Date().getTime(), data);
    }

    public GroupChatEventData(EventData src) {
        super(src);
    }

    public GroupChatEventData(Cursor c) {
        super(c);
    }

    @Override
    public final EventData newEvent() {
        return new GroupChatEventData();
    }

    public GroupChatEventData() {
        this.type = 4;
    }

    private GroupChatEventData(String number, long timestamp, String data) {
        super(number, timestamp);
        this.type = 4;
        putExtra("data1", data);
    }

    public GroupChatEventData(String gcId, long timestamp) {
        super(gcId, timestamp);
        this.type = 4;
    }

    @Override
    public final String getBody() {
        return getExtra("data1");
    }

    @Override
    protected final Uri getContentUri() {
        return GroupChatContract.groupChatUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected GroupChatEventData(Parcel in) {
        super(in);
    }

    /**
     * Example: an unpaid outgoing message "hi" with confId "x" gives a getDescription of "~[ID:x]"
     * followed by any replay JSON and then "hi"; a paid one gives only "hi".
     */
    @Override
    public final String getFooter() {
        return getExtra("data1");
    }
}
