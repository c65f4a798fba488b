/*
 * Models a text message whose text lives in data1 and serves as both body and footer.
 * createMessage stamps the current time, a short random confId and a thread, either built from the
 * contact or named after the display name. The Parcel constructor and its creator restore
 * instances.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipFormattedUri;

import java.util.Date;
import java.util.UUID;

import unique.packagename.events.MessagesContract;
import unique.packagename.events.data.thread.ThreadData;

public class MessageEventData extends EventData {

	public MessageEventData() {
		super();
        // Only this constructor and the creation constructor set type 3; the copy and Cursor
        // constructors keep whatever the superclass sets.
        type = 3;
	}

	public MessageEventData(EventData event) {
		super(event);
	}

	public MessageEventData(Cursor cursor) {
		super(cursor);
	}

    @Override
    public final EventData newEvent() {
        return new MessageEventData();
    }

    public static final Parcelable.Creator<MessageEventData> CREATOR = new MessageEventDataCreator();

	//private constructor
	private MessageEventData(SipFormattedUri to, long date, String sms) {
		super(to, date, 0);
        this.type = 3;
        putExtra("data1", sms);
	}

    //creator method
	public static MessageEventData createMessage(SipFormattedUri to, String sms, @Nullable Contact contact) {
		MessageEventData created = new MessageEventData(to, (new Date()).getTime(), sms);
		//generate random id
		created.confId = UUID.randomUUID().toString().substring(2, 8);
		// check if contact is not null and it's not conference uri
		if (contact != null && !to.isConference) {
			// A contact only shapes the thread for non-conference addresses; a conference address
			// always falls through to the display-name thread.
			created.thread = ThreadData.fromContact(created, contact);
		}
		// otherwise name the thread after the display name
		else {
			created.thread = new ThreadData(created, created.displayName);
		}
		
		return created;
	}

    @Override
	protected final Uri getContentUri() {
        return MessagesContract.CONTENT_URI;
    }

	@Override
	public final String getFooter() {
		return getExtra("data1");
	}

    @Override
    public final String getBody() {
        return getExtra("data1");
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only number, so two messages with the same number are equal whatever
        // their text; a null number in this object throws NullPointerException.
        if (o instanceof MessageEventData) {
            MessageEventData other = (MessageEventData) o;
            if (this.number.equals(other.number)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	protected MessageEventData(Parcel in) {
		super(in);
	}
}
