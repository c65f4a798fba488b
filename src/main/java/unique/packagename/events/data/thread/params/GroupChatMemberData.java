/*
 * Models one member of a group chat thread as a thread-params row, storing phone, display name,
 * join timestamp, status and audio flag in th_pa_data1 to th_pa_data5 of the inherited data map.
 * Instances come from a cursor, a Parcel, local JSON via fromJson, server JSON via fromServerJson,
 * or createWaiting. The extra in-memory fields (contact, media type, member type, label, status
 * code) travel through the Parcel but are not part of the ContentValues written. persist needs a
 * non-negative thread id and finds an existing row by thread id, mime type and phone before
 * updating, inserting or deleting.
 */
package unique.packagename.events.data.thread.params;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalvatra.contacts.Contact;

import java.util.Map;

import org.json.JSONObject;

import unique.packagename.contacts.ContactLookup;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.events.ThreadParamsContract;

public class GroupChatMemberData extends ThreadParamData {
    /**
     * Filled by resolveContact; when set, its name takes precedence in getDisplayName.
     */
    public Contact contact;
    public MediaType mediaType;
    private Type type;
    public String label;
    /**
     * Raw status value from server JSON, kept apart from the Status stored in th_pa_data4.
     */
    public int statusCode = 0;

    public GroupChatMemberData() {
        super();
    }

    public GroupChatMemberData(Cursor cursor, int startIndex) {
        super(cursor, startIndex);
    }

    protected GroupChatMemberData(Parcel in) {
        super(in);
        contact = in.readParcelable(Contact.class.getClassLoader());
        int tmpMediaType = in.readInt();
        // -1 stands for null; any other value is an ordinal, so enum order must stay the same for
        // writer and reader.
        this.mediaType = tmpMediaType == -1 ? null : MediaType.values()[tmpMediaType];
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        label = in.readString();
        statusCode = in.readInt();
    }

    /**
     * Starts in WAITING with mime type 1, so th_pa_data4 holds the ordinal string "1".
     */
    private GroupChatMemberData(String phone, String displayName, String joinTimestamp) {
        putData("th_pa_data1", phone);
        putData("th_pa_data2", displayName);
        putData("th_pa_data3", joinTimestamp);
        setStatus(Status.WAITING);
        mimeType = 1L;
    }

    /**
     * The member type is set here because readFromJson does not touch it.
     */
    private GroupChatMemberData(JSONObject json, Type memberType) {
        this.type = memberType;
        readFromJson(json);
    }

    public static GroupChatMemberData createWaiting(String phone, String displayName, String joinTimestamp) {
        return new GroupChatMemberData(phone, displayName, joinTimestamp);
    }

    public static GroupChatMemberData fromJson(JSONObject json, Type type) {
        return new GroupChatMemberData(json, type);
    }

    /**
     * Example: {"login":"100","v":1} stores "100" as the phone and sets VIDEO; without login the
     * guest value is used, or an empty string if that key is also absent. The contact is then
     * looked up by that phone.
     */
    public static GroupChatMemberData fromServerJson(JSONObject json, Type type) {
        GroupChatMemberData memberParam = new GroupChatMemberData();
        if (json.has("login")) {
            memberParam.putData("th_pa_data1", json.optString("login"));
        } else {
            memberParam.putData("th_pa_data1", json.optString("guest"));
        }
        memberParam.applyJsonWithType(json, type);
        memberParam.resolveContact();
        return memberParam;
    }

    /**
     * optString yields empty strings for a missing l, dn or ts; the cursor constructor skips empty
     * values, so such entries are absent after a read back and equals then reports a difference. A
     * missing or unknown s keeps the current status.
     */
    public final void readFromJson(JSONObject json) {
        putData("th_pa_data1", json.optString("l"));
        putData("th_pa_data2", json.optString("dn"));
        putData("th_pa_data3", json.optString("ts"));
        String tmpStatus = json.optString("s");
        if (!TextUtils.isEmpty(tmpStatus) && Status.fromString(tmpStatus) != null) {
            setStatus(Status.fromString(tmpStatus));
        }
        // optBoolean gives false when a is missing.
        setAudioEnabled(json.optBoolean("a"));
        mimeType = 1L;
    }

    public final void applyJsonWithType(JSONObject json, Type type) {
        this.type = type;

        if (json.has("display_name")) {
            putData("th_pa_data2", json.optString("display_name"));
        }

        // Video wins over audio: {"a":1,"v":1} gives VIDEO, and neither flag gives NONE.
        if (json.optInt("v") == 1 || json.optInt("video") == 1) {
            mediaType = MediaType.VIDEO;
        } else if (json.optInt("a") == 1 || json.optInt("audio") == 1) {
            mediaType = MediaType.AUDIO;
        } else {
            mediaType = MediaType.NONE;
        }

        // 0 when status is absent.
        statusCode = json.optInt("status");
    }

    public final String getDisplayName() {
        return contact != null ? contact.name : getData("th_pa_data2");
    }

    /**
     * Does nothing once contact is set. Requires ContactSourceHolder.contactSource to be a
     * ContactLookup, otherwise the cast throws ClassCastException.
     */
    public final GroupChatMemberData resolveContact() {
        if (contact == null) {
            ContactLookup lookup = (ContactLookup) ContactSourceHolder.contactSource;
            String phone = getData("th_pa_data1");
            // drop cached entries so the contact is looked up again
            if (!TextUtils.isEmpty(phone)) {
                lookup.cache.contactsByNumber.remove(phone);
                lookup.cache.contactsByPhoneLookup.remove(phone);
            }
            contact = ContactSourceHolder.contactSource.findContactByNumberAndName(getData("th_pa_data1"), (String) null);
        }
        return this;
    }

    /**
     * Maps the stored ordinal back: a missing value gives 0, which is JOINED, and "2" gives LEFT.
     * A non-numeric value throws NumberFormatException, and one outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final Status getStatus() {
        int memberStatusCode = 0;
        if (data.get("th_pa_data4") != null) {
            memberStatusCode = Integer.parseInt(data.get("th_pa_data4"));
        }
        return Status.values()[memberStatusCode];
    }

    /**
     * Stores the ordinal, so reordering the Status constants changes the meaning of rows already
     * saved.
     */
    public final void setStatus(Status status) {
        int memberStatusCode = status.ordinal();
        data.put("th_pa_data4", Integer.toString(memberStatusCode));
    }

    public final void setAudioEnabled(boolean isAudioEnabled) {
        // Stored as the string "true" or "false".
        data.put("th_pa_data5", Boolean.toString(isAudioEnabled));
    }

    /**
     * A missing value reads as false.
     */
    public final boolean isAudioEnabled() {
        return data.get("th_pa_data5") != null ? Boolean.parseBoolean(data.get("th_pa_data5")) : false;
    }

    /**
     * Sets threadId first so every ContentValues written carries it; a negative id throws before
     * any provider call.
     */
    public final void persist(Context cx, long threadId, boolean removeRecord) {
        if (threadId < 0) {
            throw new IllegalArgumentException("threadId should be >=0");
        }
        this.threadId = threadId;

        if (rowId >= 0) { // already written, we don't want to check it via select
            if (removeRecord) {
                Uri rowUri = Uri.withAppendedPath(ThreadParamsContract.threadParamsUri, Long.toString(rowId));
                cx.getContentResolver().delete(rowUri, null, null);
            } else {
                Uri rowUri = Uri.withAppendedPath(ThreadParamsContract.threadParamsUri, Long.toString(rowId));
                cx.getContentResolver().update(rowUri, toContentValues(), null, null);
            }
        } else {
            // A missing phone is sent as the string "null" through String.valueOf.
            Cursor cursor = cx.getContentResolver().query(ThreadParamsContract.threadParamsUri, ThreadParamsContract.threadParamsProjection, "thread_id=? AND mime_type=? AND th_pa_data1=?", new String[]{String.valueOf(this.threadId), String.valueOf(this.mimeType), String.valueOf(getData("th_pa_data1"))}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    GroupChatMemberData thisPersisted = new GroupChatMemberData(cursor, 0);
                    if (removeRecord) {
                        Uri rowUri = Uri.withAppendedPath(ThreadParamsContract.threadParamsUri, Long.toString(thisPersisted.rowId));
                        cx.getContentResolver().delete(rowUri, null, null);
                    } else {
                        this.rowId = thisPersisted.rowId;
                        // equals compares only threadId, mimeType and data, so changes to contact,
                        // mediaType, type, label or statusCode alone cause no write.
                        if (!thisPersisted.equals(this)) {
                            Uri rowUri = Uri.withAppendedPath(ThreadParamsContract.threadParamsUri, Long.toString(thisPersisted.rowId));
                            cx.getContentResolver().update(rowUri, toContentValues(threadId), null, null);
                        }
                    }
                } else {
                    Uri uri = cx.getContentResolver().insert(ThreadParamsContract.threadParamsUri, toContentValues());
                    // The new id is parsed from the last segment of the returned URI.
                    this.rowId = Long.parseLong(uri.getLastPathSegment());
                }
                cursor.close();
            }
        }
    }

    /**
     * Same columns as the inherited toContentValues but with threadId taken from the argument;
     * persist passes the value it has just stored in the field.
     */
    private ContentValues toContentValues(long threadId) {
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("mime_type", mimeType);
        for (Map.Entry<String, String> dataValue : data.entrySet()) {
            values.put(dataValue.getKey(), dataValue.getValue());
        }
        return values;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        String phone = getData("th_pa_data1");
        result = prime * result + ((phone == null) ? 0 : phone.hashCode());
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields first, then the extras in the order the Parcel constructor reads
        // them; null enums go out as -1.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(contact, flags);
        dest.writeInt(mediaType == null ? -1 : mediaType.ordinal());
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeString(label);
        dest.writeInt(statusCode);
    }

    public static final Parcelable.Creator<GroupChatMemberData> CREATOR = new GroupChatMemberDataCreator();

    public enum MediaType {

        AUDIO,
        VIDEO,
        NONE;

    }

    /**
     * Each constant carries a one-letter code used in JSON, while stored rows keep the ordinal
     * instead.
     */
    public enum Status {

        JOINED("j"),
        WAITING("w"),
        LEFT("l"),
        DELETED("d");

        private String status;

        private Status(String status) {
            this.status = status;
        }

        /**
         * Matches the code case-insensitively, e.g. "W" gives WAITING; null or unknown codes give
         * null.
         */
        public static Status fromString(String code) {
            if (code != null) {
                for (Status groupChatMemberStatus : Status.values()) {
                    if (code.equalsIgnoreCase(groupChatMemberStatus.status)) {
                        return groupChatMemberStatus;
                    }
                }
            }
            return null;
        }
    }

    public enum Type {

        MEMBER,
        GUEST;

    }
}
