/*
 * Holds one message or call event and moves it between a content-provider Cursor, a Parcel, Gson
 * JSON and ContentValues. Rows come in through the Cursor constructor, which reads fixed column
 * positions and may attach a ThreadData. Rows go out through save, which persists the thread first
 * and then updates by eventId or inserts and keeps the new id. The dirty counter and
 * processTimestamp form a retry schedule: each unsynced save stores dirty + 1, and setError moves
 * processTimestamp ahead by a delay from retryDelays. Subclasses override getType, getContentUri,
 * newEvent and the header, body and footer hooks to change the target table and the text that is
 * sent.
 */
package unique.packagename.events.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.jalvatra.sip.SipFormattedUri;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import unique.packagename.events.EventsColumns;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.json.EventPayload;
import unique.packagename.events.json.MetadataReplay;
import unique.packagename.util.DateFormatter;
import unique.packagename.util.DateFormats;
import unique.packagename.util.PhoneNumberFormatter;

/**
 * Equality and hashCode use only the number, so two events with different ids but the same number
 * compare equal, for example in a HashSet.
 */
public class EventData implements Parcelable {
    // Retry delays in seconds, picked by the dirty counter.
    private static final List<Integer> retryDelays = new ArrayList<>();

    static {
        // The index used is min(dirty, 5) - 1. For example, dirty 3 gives index 2, which is 60
        // seconds, and dirty 5 gives 3600 seconds.
        retryDelays.add(0);
        retryDelays.add(10);
        retryDelays.add(60);
        retryDelays.add(5 * 60);
        retryDelays.add(60 * 60);
    }

    /**
     * -1 means the event has not been stored yet. Both save and buildOperation then insert rather
     * than update.
     */
    @SerializedName("id")
    public long eventId = -1;

    /**
     * -1 means unset. mergeFrom fills it only in that case.
     */
    @SerializedName("sourceId")
    public int sourceId = -1;

    @SerializedName("confId")
    public String confId = "";

    @SerializedName("number")
    public String number;

    @SerializedName("displayName")
    public String displayName;

    @SerializedName("gcFrom")
    public String gcFrom;

    @SerializedName("type")
    public int type;

    @SerializedName("subType")
    public int subType;

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("timestampDate")
    public long timestampDate;

    /**
     * Read from the cursor and the parcel but never written back. toContentValues always stores
     * the current time as mod_timestamp.
     */
    @SerializedName("modifyTimestamp")
    private long modifyTimestamp;

    /**
     * Epoch milliseconds before which a retry is not due. markDirty, markSynced, resetDirty and a
     * "404" error reset it to 0.
     */
    @SerializedName("processTimestamp")
    private long processTimestamp;

    @SerializedName("direction")
    public int direction;

    @SerializedName("state")
    public int state;

    @SerializedName("pay")
    public boolean pay;

    /**
     * Set to true by setStarred and stored in the "sync" column.
     */
    @SerializedName("sync")
    private boolean sync;

    /**
     * A positive value means isDirty. The stored value grows by one on each unsynced save and is
     * reset to 0 on a synced save.
     */
    @SerializedName("dirty")
    public int dirty;

    /**
     * Stored as an int flag. isNew treats any value above 0 as true, and mergeFrom may overwrite
     * it.
     */
    @SerializedName("isNew")
    public int isNew;

    @SerializedName("isStar")
    public int isStar;

    @SerializedName("isDeleted")
    public int isDeleted;

    @SerializedName("error")
    public String error;

    /**
     * Only bit 0 is read, by isFlagSet.
     */
    @SerializedName("flags")
    public int flags;

    @SerializedName("size")
    public long size;

    @SerializedName("transferredBytes")
    public long transferredBytes;

    /**
     * Rebuilds a plain EventData. A subclass needs its own CREATOR to come back from a Parcel as
     * its own type.
     */
    public static final Creator<EventData> CREATOR = new Creator<EventData>() {
        @Override
        public final EventData createFromParcel(Parcel in) {
            return new EventData(in);
        }

        @Override
        public final EventData[] newArray(int size) {
            return new EventData[size];
        }
    };
    /**
     * Each key is written straight into ContentValues as a column name, so keys must match
     * columns. The Cursor constructor reads back only data1 to data7.
     */
    @SerializedName("data")
    public Map<String, String> extras = new HashMap();
    /**
     * Optional. When set, save persists it before the event row.
     */
    public ThreadData thread;
    /**
     * Kept only by the copy constructor and the Parcel. It is never written to the provider.
     */
    public String tag;
    /**
     * The event this one replies to. It is stored as Gson JSON in data_replay and parsed back by
     * the Cursor constructor.
     */
    protected EventData replay;

    public EventData() {
    }

    /**
     * Depends on a fixed column order. Indexes 17 and 21 are skipped, and 26 to 33 hold the replay
     * JSON and data1 to data7.
     */
    public EventData(Cursor c) {
        this.eventId = c.getLong(0);
        this.sourceId = c.getInt(1);
        this.confId = c.getString(2);
        this.number = c.getString(3);
        this.displayName = c.getString(4);
        this.gcFrom = c.getString(5);
        this.type = c.getInt(6);
        this.subType = c.getInt(7);
        this.timestamp = c.getLong(8);
        this.timestampDate = c.getLong(9);
        this.modifyTimestamp = c.getLong(10);
        this.processTimestamp = c.getLong(11);
        this.direction = c.getInt(12);
        this.state = c.getInt(13);
        this.pay = c.getInt(14) == 1;
        this.sync = c.getInt(15) == 1;
        this.dirty = c.getInt(16);
        this.isNew = c.getInt(18);
        this.isStar = c.getInt(19);
        this.isDeleted = c.getInt(20);
        this.error = c.getString(22);
        this.flags = c.getInt(23);
        this.size = c.getLong(24);
        this.transferredBytes = c.getLong(25);
        // Malformed JSON is ignored, so replay keeps its previous value, which is null in a new
        // object.
        parseReplay(c.getString(26));
        // Only non-empty columns become extras. For missing ones, getExtra returns "" and
        // getIntExtra returns 0.
        putExtraIfNotEmpty("data1", c.getString(27))
                .putExtraIfNotEmpty("data2", c.getString(28))
                .putExtraIfNotEmpty("data3", c.getString(29))
                .putExtraIfNotEmpty("data4", c.getString(30))
                .putExtraIfNotEmpty("data5", c.getString(31))
                .putExtraIfNotEmpty("data6", c.getString(32))
                .putExtraIfNotEmpty("data7", c.getString(33));
        // Any IllegalArgumentException raised here is swallowed, and thread stays null.
        try {
            int i = c.getColumnIndex("th_number");
            // getColumnIndex returns -1 when the column is absent, so a cursor without thread
            // columns leaves thread null.
            if (i > 0) {
                // The joined thread has no number. A group chat gets a thread with an empty name;
                // other events get one named after displayName.
                if (TextUtils.isEmpty(c.getString(i))) {
                    if (isGroupChat()) {
                        this.thread = new ThreadData(this, "");
                    } else {
                        this.thread = new ThreadData(this, this.displayName);
                    }
                } else {
                    // The thread's columns are taken to start one position before th_number.
                    this.thread = new ThreadData(c, i - 1);
                }
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. type and subType come after
     * flags, not next to the other core fields.
     */
    protected EventData(Parcel in) {
        boolean z = true;
        this.eventId = in.readLong();
        this.sourceId = in.readInt();
        this.confId = in.readString();
        this.number = in.readString();
        this.displayName = in.readString();
        this.gcFrom = in.readString();
        this.timestamp = in.readLong();
        this.timestampDate = in.readLong();
        this.modifyTimestamp = in.readLong();
        this.processTimestamp = in.readLong();
        this.direction = in.readInt();
        this.state = in.readInt();
        this.dirty = in.readInt();
        this.pay = in.readByte() != (byte) 0;
        if (in.readByte() == (byte) 0) {
            z = false;
        }
        this.sync = z;
        this.isNew = in.readInt();
        this.isStar = in.readInt();
        this.isDeleted = in.readInt();
        this.error = in.readString();
        this.flags = in.readInt();
        this.type = in.readInt();
        this.subType = in.readInt();
        // Extras are stored as a count followed by that many key and value string pairs.
        int count = in.readInt();
        this.extras = new HashMap(count);
        for (int i = 0; i < count; i++) {
            this.extras.put(in.readString(), in.readString());
        }
        this.size = in.readLong();
        this.transferredBytes = in.readLong();
        // Nested parcelables. A null thread or replay written by writeParcelable reads back as
        // null.
        this.thread = (ThreadData) in.readParcelable(ThreadData.class.getClassLoader());
        this.tag = in.readString();
        this.replay = in.readParcelable(EventData.class.getClassLoader());
    }

    /**
     * Takes number, displayName and pay from the SIP URI. eventId stays -1, so the first save
     * inserts.
     */
    public EventData(SipUri sipUri, long timestamp, int direction) {
        this.number = sipUri.number;
        this.displayName = sipUri.displayName;
        this.pay = sipUri.pay;
        this.timestamp = timestamp;
        this.direction = direction;
    }

    /**
     * direction 0 makes the event outgoing, because isIncoming checks for 1.
     */
    public EventData(String number, long timestamp) {
        this.number = number;
        this.timestamp = timestamp;
        this.direction = 0;
    }

    /**
     * The extras map is copied, but thread and replay objects are shared with src. type comes from
     * src.getType(), so a subclass override becomes the stored field value.
     */
    public EventData(EventData src) {
        this.eventId = src.eventId;
        this.sourceId = src.sourceId;
        this.confId = src.confId;
        this.number = src.number;
        this.displayName = src.displayName;
        this.gcFrom = src.gcFrom;
        this.type = src.getType();
        this.subType = src.subType;
        this.timestamp = src.timestamp;
        this.timestampDate = src.timestampDate;
        this.modifyTimestamp = src.modifyTimestamp;
        this.processTimestamp = src.processTimestamp;
        this.direction = src.direction;
        this.state = src.state;
        this.pay = src.pay;
        this.sync = src.sync;
        this.dirty = src.dirty;
        this.isNew = src.isNew;
        this.isStar = src.isStar;
        this.isDeleted = src.isDeleted;
        this.error = src.error;
        this.flags = src.flags;
        this.size = src.size;
        this.transferredBytes = src.transferredBytes;
        this.tag = src.tag;
        this.replay = src.replay;
        this.thread = src.thread;
        this.extras = new HashMap(src.extras);
    }

    /**
     * Factory used by createOutgoing. Subclasses override it so copies keep their concrete type.
     */
    public EventData newEvent() {
        return new EventData();
    }

    /**
     * Target table for save and buildOperation. GroupChatEventData redirects it.
     */
    protected Uri getContentUri() {
        return EventsColumns.eventsUri;
    }

    public int getType() {
        return this.type;
    }

    public final EventData setNumber(String number) {
        this.number = number;
        return this;
    }

    public final EventData setFormattedNumber(String number) {
        // The number is stored only after PhoneNumberFormatter rewrites it.
        this.number = PhoneNumberFormatter.format(number);
        return this;
    }

    /**
     * Direction 1 is incoming. The outgoing constructors and createOutgoing set 0.
     */
    public final boolean isIncoming() {
        return this.direction == 1;
    }

    public final EventData putExtra(String extra, String value) {
        this.extras.put(extra, value);
        return this;
    }

    public final EventData putExtra(String extra, int value) {
        this.extras.put(extra, Integer.toString(value));
        return this;
    }

    private EventData putExtraIfNotEmpty(String extra, String value) {
        if (!TextUtils.isEmpty(value)) {
            this.extras.put(extra, value);
        }
        return this;
    }

    /**
     * A missing key gives 0. A stored value that is not an integer throws NumberFormatException.
     */
    public final int getIntExtra(String extra) {
        return this.extras.get(extra) != null ? Integer.parseInt(this.extras.get(extra)) : 0;
    }

    /**
     * A missing key gives 0.0. Non-numeric text throws NumberFormatException.
     */
    public final double getDoubleExtra(String extra) {
        return this.extras.get(extra) != null ? Double.parseDouble(this.extras.get(extra)) : 0.0d;
    }

    /**
     * Never returns null. A missing key or a null value both give "".
     */
    public final String getExtra(String extra) {
        return this.extras.get(extra) != null ? this.extras.get(extra) : "";
    }

    /**
     * A null or empty name is stored unchanged. Otherwise at most one prefix from
     * DateFormats.prefixes is removed, and a "+" is added when the name starts with "int".
     */
    public final EventData setDisplayName(String displayName) {
        if (!TextUtils.isEmpty(displayName)) {
            String str;
            boolean stripped = false;
            // Only the first matching prefix is stripped; bare digits get a leading "+".
            for (String prefix : DateFormats.prefixes) {
                if (displayName.startsWith(prefix)) {
                    if (displayName.startsWith("int")) {
                        str = displayName.substring(prefix.length());
                        displayName = new StringBuilder("+").append(str).toString();
                    } else {
                        displayName = displayName.substring(prefix.length());
                    }
                    stripped = true;
                    break;
                }
            }
            // Example: "4812345" matches no prefix and is all digits, so it becomes "+4812345". A
            // name with any non-digit is kept as is.
            if (!stripped && displayName.matches("\\d+")) {
                str = "+";
                displayName = new StringBuilder(str).append(displayName).toString();
            }
        }
        this.displayName = displayName;
        return this;
    }

    public final EventData setNew(boolean isNew) {
        this.isNew = isNew ? 1 : 0;
        return this;
    }

    /**
     * Also sets sync, so the stored row records that the star changed.
     */
    public final EventData setStarred(boolean isStar) {
        this.isStar = isStar ? 1 : 0;
        this.sync = true;
        return this;
    }

    public final boolean isDirty() {
        return this.dirty > 0;
    }

    /**
     * Clears the retry state in memory. save(context, false) then stores dirty + 1, so the row
     * gets 1 while the object holds 0.
     */
    public final void resetDirty(Context context) {
        this.dirty = 0;
        this.processTimestamp = 0;
        this.error = "";
        save(context, false);
    }

    public final boolean isNew() {
        return this.isNew > 0;
    }

    public final boolean isStarred() {
        return this.isStar > 0;
    }

    public final boolean isDeleted() {
        return this.isDeleted > 0;
    }

    public final boolean hasError() {
        return !TextUtils.isEmpty(this.error);
    }

    /**
     * Tests only the lowest bit. For example, flags 3 gives true and flags 2 gives false.
     */
    public final boolean isFlagSet() {
        return (this.flags & 1) == 1;
    }

    /**
     * The in-memory dirty field is never changed here. For example, with dirty 2 and synced false,
     * the row gets 3; with synced true, it gets 0.
     */
    private ContentValues buildValues(boolean synced) {
        ContentValues cv = toContentValues();
        if (synced) {
            cv.put("dirty", Integer.valueOf(0));
        } else {
            cv.put("dirty", Integer.valueOf(this.dirty + 1));
        }
        return cv;
    }

    /**
     * Neither eventId nor timestampDate is included. Extras are added last, so an extra whose key
     * matches a fixed column, such as "number", overrides that column.
     */
    private ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("source_id", Integer.valueOf(this.sourceId));
        cv.put("conf_id", this.confId);
        cv.put("number", this.number);
        cv.put("display_name", this.displayName);
        cv.put("gc_from", this.gcFrom);
        cv.put("type", Integer.valueOf(getType()));
        cv.put("subtype", Integer.valueOf(this.subType));
        cv.put("timestamp", Long.valueOf(this.timestamp));
        // The current time is always stored, whatever modifyTimestamp holds.
        cv.put("mod_timestamp", Long.valueOf(new Date().getTime()));
        cv.put("process_timestamp", Long.valueOf(this.processTimestamp));
        cv.put("direction", Integer.valueOf(this.direction));
        cv.put("state", Integer.valueOf(this.state));
        cv.put("pay", Boolean.valueOf(this.pay));
        cv.put("sync", Boolean.valueOf(this.sync));
        cv.put("dirty", Integer.valueOf(this.dirty));
        cv.put("new", Integer.valueOf(this.isNew));
        cv.put("star", Integer.valueOf(this.isStar));
        cv.put("deleted", Integer.valueOf(this.isDeleted));
        cv.put("error", this.error);
        cv.put("flags", Integer.valueOf(this.flags));
        cv.put("size", Long.valueOf(this.size));
        cv.put("transferredBytes", Long.valueOf(this.transferredBytes));
        // The whole replay event is serialized with Gson, in the same form parseReplay reads back.
        // Without a replay, "" is stored.
        cv.put("data_replay", this.replay != null ? new Gson().toJson(this.replay) : "");
        for (Map.Entry<String, String> entry : this.extras.entrySet()) {
            cv.put(entry.getKey(), entry.getValue());
        }
        return cv;
    }

    /**
     * Builds one operation for a batch apply. Unlike save, it leaves the dirty counter as it is
     * and does not persist the thread.
     */
    public final ContentProviderOperation buildOperation() {
        ContentProviderOperation operation;
        // isDeleted takes precedence: a deleted event always becomes a delete on its id path. An
        // update needs an id other than -1, and an insert is used otherwise.
        if (this.eventId != -1 || isDeleted()) {
            if (isDeleted()) {
                operation = ContentProviderOperation.newDelete(Uri.withAppendedPath(getContentUri(), Long.toString(this.eventId))).build();
            } else {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Uri.withAppendedPath(getContentUri(), Long.toString(this.eventId)));
                builder.withValues(toContentValues());
                operation = builder.build();
            }
        } else {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(getContentUri());
            builder.withValues(toContentValues());
            operation = builder.build();
        }
        return operation;
    }

    /**
     * Any negative eventId counts as new. The id assigned by the provider is read from the last
     * path segment of the returned URI, so a null URI from insert throws NullPointerException.
     */
    private void save(Context context, boolean isSynced) {
        if (this.thread != null) {
            this.thread.persist(context, this.number, getType(), false);
        }
        if (this.eventId >= 0) {
            context.getContentResolver().update(Uri.withAppendedPath(getContentUri(), Long.toString(this.eventId)), buildValues(isSynced), null, null);
        } else {
            this.eventId = Long.parseLong(context.getContentResolver().insert(getContentUri(), buildValues(isSynced)).getLastPathSegment());
        }
    }

    /**
     * Clears the error and the retry time, then stores dirty + 1 so the event stays pending.
     */
    public final void markDirty(Context context) {
        this.error = "";
        this.processTimestamp = 0;
        save(context, false);
    }

    /**
     * Stores dirty 0 and clears the error and the retry time, which ends the pending state.
     */
    public final void markSynced(Context context) {
        this.error = "";
        this.processTimestamp = 0;
        save(context, true);
    }

    /**
     * A "404" error is stored with dirty 0, so the event is not retried. When dirty is above 5,
     * the event also stops retrying and keeps its error.
     */
    public final void setError(Context context, String error) {
        if ("404".equals(error)) {
            this.error = error;
            this.processTimestamp = 0;
            save(context, true);
            return;
        }
        this.error = error;
        if (this.dirty > retryDelays.size()) {
            save(context, true);
            return;
        }
        // Example: with dirty 2, the delay at index 1 is 10 s, so processTimestamp becomes now +
        // 10000 ms and the row stores dirty 3. With dirty 0, the timestamp is left as it is.
        if (this.dirty > 0) {
            this.processTimestamp = ((((long) retryDelays.get(Math.min(this.dirty, retryDelays.size()) - 1).intValue()) * 1000) + new Date().getTime());
        }
        save(context, false);
    }

    /**
     * Requires the exact same class. An EventData and a GroupChatEventData with equal numbers are
     * not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EventData eventData = (EventData) o;
        if (this.number != null) {
            return this.number.equals(eventData.number);
        }
        return eventData.number == null;
    }

    @Override
    public int hashCode() {
        return this.number != null ? this.number.hashCode() : 0;
    }

    /**
     * Merge rules: sourceId is filled only when unset, and timestamp, star and deleted always come
     * from event. state only rises, and isNew is copied only while this event is new, so a read
     * event stays read.
     */
    public final void mergeFrom(EventData event) {
        if (this.sourceId == -1) {
            this.sourceId = event.sourceId;
        }
        this.timestamp = event.timestamp;
        if (event.state > this.state) {
            this.state = event.state;
        }
        if (isNew()) {
            this.isNew = event.isNew;
        }
        this.isStar = event.isStar;
        this.isDeleted = event.isDeleted;
    }

    /**
     * The base payload carries only replyTo with the replied event's confId. Without a replay, the
     * result is "", so getFullText adds nothing.
     */
    protected String getReplayJson() {
        if (this.replay == null) {
            return "";
        }
        EventPayload payload = new EventPayload();
        MetadataReplay newMetadataReplay = new MetadataReplay();
        newMetadataReplay.eventId = this.replay.confId;
        payload.replyTo = newMetadataReplay;
        return new Gson().toJson(payload);
    }

    /**
     * The header, body and footer hooks are empty here. Subclasses provide text; the body is not
     * part of getFullText.
     */
    public String getFooter() {
        return "";
    }

    public String getHeader() {
        return "";
    }

    public String getBody() {
        return "";
    }

    /**
     * Concatenates header, replay JSON and footer in that order.
     */
    public final String getFullText() {
        return new StringBuilder().append(getHeader()).append(getReplayJson()).append(getFooter()).toString();
    }

    /**
     * Incoming state 0 gives "~[CONF:<confId>]", and state 1 on a read event gives
     * "~[READ:<confId>]". Any other incoming case logs and returns "". For example, with confId
     * "a1b2c3", an unpaid outgoing event gives "~[ID:a1b2c3]" followed by the full text.
     */
    public final String getDescription() {
        String append;
        if (isIncoming()) {
            if (this.state == 0) {
                return String.format("~[%s:%s]", new Object[]{"CONF", this.confId});
            }
            if (this.state == 1 && !isNew()) {
                return String.format("~[%s:%s]", new Object[]{"READ", this.confId});
            }
            Log.w("EventData", "Unknow state for event:" + toString());
            return "";
        } else if (this.pay) {
            return getFooter();
        } else {
            Object[] objArr = new Object[2];
            objArr[0] = "ID";
            objArr[1] = this.confId;
            String format = String.format("~[%s:%s]", objArr);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getHeader()).append(getReplayJson()).append(getFooter());
            append = stringBuilder.toString();
            return new StringBuilder().append(format).append(append).toString();
        }
    }

    /**
     * -1 means no subtype. A new EventData starts with 0, so this returns true until -1 is
     * assigned.
     */
    public final boolean hasSubType() {
        return this.subType != -1;
    }

    public final boolean isTypeUnset() {
        return getType() < 0;
    }

    /**
     * Copies this event's extras and subType into a new outgoing event of the same class, with the
     * receiver as number. eventId stays -1, so the first save inserts. state -1 marks it as not
     * yet delivered.
     */
    public EventData createOutgoing(String receiver, String sender, int type) {
        EventData copy = newEvent();
        copy.number = receiver;
        copy.timestamp = new Date().getTime();
        copy.direction = 0;
        if (type == 3) {
            // Only type 3 gets a fresh confId: six hex characters taken from positions 2 to 7 of a
            // random UUID. Other types keep "".
            copy.confId = UUID.randomUUID().toString().substring(2, 8);
        }
        copy.extras = new HashMap(this.extras);
        copy.type = type;
        copy.subType = this.subType;
        copy.state = -1;
        return copy;
    }

    /**
     * The replay is always decoded as a plain EventData, whatever subclass wrote it.
     */
    private EventData parseReplay(String data1) {
        try {
            this.replay = new GsonBuilder().create().fromJson(data1, EventData.class);
        } catch (JsonSyntaxException e) {
        }
        return this;
    }

    public final EventData setReplay(EventData repl) {
        this.replay = repl;
        return this;
    }

    public final boolean hasReplay() {
        return this.replay != null;
    }

    public final EventData getReplay() {
        return this.replay;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName() + "{");
        sb.append("id=").append(this.eventId);
        sb.append(", sourceId=").append(this.sourceId);
        sb.append(", confId='").append(this.confId).append('\'');
        sb.append(", number='").append(this.number).append('\'');
        sb.append(", displayName='").append(this.displayName).append('\'');
        sb.append(", gcFrom='").append(this.gcFrom).append('\'');
        sb.append(", type=").append(this.type);
        sb.append(", subType=").append(this.subType);
        sb.append(", timestamp=").append(this.timestamp);
        sb.append(", timestampDate=").append(this.timestampDate);
        sb.append(", modTimestamp=").append(this.modifyTimestamp);
        sb.append(", processTimestamp=").append(this.processTimestamp);
        sb.append(", direction=").append(this.direction);
        sb.append(", state=").append(this.state);
        sb.append(", dirty=").append(this.dirty);
        sb.append(", pay=").append(this.pay);
        sb.append(", sync=").append(this.sync);
        sb.append(", isNew=").append(this.isNew);
        sb.append(", isStar=").append(this.isStar);
        sb.append(", isDeleted=").append(this.isDeleted);
        sb.append(", error=").append(this.error);
        sb.append(", flags=").append(this.flags);
        sb.append(", thread=").append(this.thread);
        sb.append(", size=").append(this.size);
        sb.append(", transferredBytes=").append(this.transferredBytes);
        sb.append(", data=").append(this.extras);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Formats the current time with the pattern "yyyyddMMHHmmssSS".
     */
    public static String generateTimestampId() {
        Calendar calendar = Calendar.getInstance();
        return new DateFormatter("yyyyddMMHHmmssSS").format(calendar.getTime());
    }

    /**
     * pay is set on both the SipUri and the SipFormattedUri.
     */
    public final SipFormattedUri toSipFormattedUri() {
        SipUri sipUri = new SipUri(this.number, (String) null, this.displayName, (String) null);
        sipUri.pay = this.pay;
        return new SipFormattedUri(sipUri, this.pay);
    }

    /**
     * Type 4 marks group chats. The GroupChatEventData constructors that take a number, and its
     * no-argument one, set it.
     */
    public final boolean isGroupChat() {
        return this.type == 4;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor. A new field has to be added in both
     * places at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.eventId);
        dest.writeInt(this.sourceId);
        dest.writeString(this.confId);
        dest.writeString(this.number);
        dest.writeString(this.displayName);
        dest.writeString(this.gcFrom);
        dest.writeLong(this.timestamp);
        dest.writeLong(this.timestampDate);
        dest.writeLong(this.modifyTimestamp);
        dest.writeLong(this.processTimestamp);
        dest.writeInt(this.direction);
        dest.writeInt(this.state);
        dest.writeInt(this.dirty);
        dest.writeByte(this.pay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sync ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isNew);
        dest.writeInt(this.isStar);
        dest.writeInt(this.isDeleted);
        dest.writeString(this.error);
        dest.writeInt(this.flags);
        dest.writeInt(this.type);
        dest.writeInt(this.subType);
        dest.writeInt(this.extras.size());
        for (Map.Entry<String, String> entry : this.extras.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeLong(this.size);
        dest.writeLong(this.transferredBytes);
        dest.writeParcelable(this.thread, flags);
        dest.writeString(this.tag);
        dest.writeParcelable(this.replay, flags);
    }
}
