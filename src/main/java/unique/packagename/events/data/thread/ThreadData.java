/*
 * Holds one row of the threads table and moves it between a Cursor, a Parcel, JSON, an event,
 * ContentValues and ContentProvider calls. Fixed columns live in fields, while the optional
 * th_data1 to th_data6 values live in the data map, whose keys go straight into ContentValues as
 * column names. persist either writes by a known rowId or looks the row up by number and type. The
 * ContentProviderOperation builders choose insert or update from rowId. equals and hashCode
 * compare content only, so persist can skip an update when the stored row already matches.
 */
package unique.packagename.events.data.thread;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalvatra.contacts.Contact;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unique.packagename.events.ThreadsContract;
import unique.packagename.events.data.EventData;

public class ThreadData implements Parcelable {
    /**
     * -1 marks an object not yet linked to a stored row; persist and buildSaveOperation branch on
     * it, and persist fills it in after a lookup or insert.
     */
    public long rowId = -1L;
    public String number;
    public int type;
    public String name;
    /**
     * Optional columns keyed by column name; only non-empty values are read from a cursor, and
     * every entry is written back by toContentValues and toContentValuesFor.
     */
    Map<String, String> data = new HashMap<>();
    /**
     * Not read from a cursor or Parcel and not part of equals, so a restored object always holds
     * INSERT_OR_UPDATE.
     */
    public Operation operation = Operation.INSERT_OR_UPDATE;
    public boolean archived = false;
    public boolean sync = false;

    ThreadData() {
    }

    public ThreadData(Cursor cursor) {
        this(cursor, 0);
    }

    /**
     * Expects columns in the order id, number, type, name, archive flag, sync flag, then th_data1
     * to th_data6 at startIndex + 6 to + 11; each flag counts as true only when its column holds
     * 1.
     */
    public ThreadData(Cursor c, int startIndex) {
        rowId = c.getLong(startIndex + 0);
        number = c.getString(startIndex + 1);
        type = c.getInt(startIndex + 2);
        name = c.getString(startIndex + 3);
        archived = c.getInt(startIndex + 4) == 1;
        sync = c.getInt(startIndex + 5) == 1;
        readDataColumns(c, startIndex);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    protected ThreadData(Parcel in) {
        rowId = in.readLong();
        number = in.readString();
        type = in.readInt();
        archived = in.readInt() == 1;
        sync = in.readInt() == 1;
        name = in.readString();
        int dataCount = in.readInt();
        for (int i = 0; i < dataCount; i++) {
            String key = in.readString();
            String value = in.readString();
            this.data.put(key, value);
        }
    }

    /**
     * Example: {"thl":"123","fa":1} gives number "123", type 3 and archived true. If both keys are
     * present, the thg block runs last and wins with type 4; with neither, number stays null and
     * type stays 0.
     */
    public ThreadData(JSONObject jsonObject) {
        if (jsonObject.has("thl")) {
            number = jsonObject.optString("thl");
            type = 3;
        }
        if (jsonObject.has("thg")) {
            number = jsonObject.optString("thg");
            type = 4;
        }
        archived = jsonObject.optInt("fa") == 1;
    }

    public ThreadData(EventData event, String name) {
        number = event.number;
        type = event.getType();
        this.name = name;
    }

    /**
     * A null data1 is left out of the map, so no th_data1 column is written for it.
     */
    private ThreadData(EventData event, String name, String data1) {
        number = event.number;
        type = event.getType();
        this.name = name;
        if (data1 != null) {
            data.put("th_data1", data1);
        }
    }

    /**
     * The contact's accountName becomes th_data1.
     */
    public static ThreadData fromContact(EventData event, Contact contact) {
        return new ThreadData(event, contact.name, contact.accountName);
    }

    public final String getData(String key) {
        return data.get(key);
    }

    /**
     * Returns this so calls can be chained; the key is later used as a column name when the row is
     * written.
     */
    public final ThreadData putData(String key, String value) {
        data.put(key, value);
        return this;
    }

    private ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("th_number", number);
        contentValues.put("th_type", type);
        contentValues.put("th_name", name);
        contentValues.put("th_archive", archived);
        contentValues.put("th_sync", sync);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            contentValues.put(entry.getKey(), entry.getValue());
        }
        return contentValues;
    }

    /**
     * Same as toContentValues except that number and type come from the arguments, which persist
     * uses when it locates or creates the row by those values.
     */
    private ContentValues toContentValuesFor(String number, int type) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("th_number", number);
        contentValues.put("th_type", type);
        contentValues.put("th_name", name);
        contentValues.put("th_archive", archived);
        contentValues.put("th_sync", sync);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            contentValues.put(entry.getKey(), entry.getValue());
        }
        return contentValues;
    }

    /**
     * The number and type arguments matter only when rowId is negative: they drive the lookup and
     * are written instead of the fields. If the query returns a null cursor, nothing is written.
     */
    public void persist(Context cx, String number, int type, boolean removeRecord) {
        if (rowId >= 0) { // already written, we don't want to check it via select
            if (removeRecord) {
                Uri rowUri = Uri.withAppendedPath(ThreadsContract.threadsUri, Long.toString(rowId));
                cx.getContentResolver().delete(rowUri, null, null);
            } else {
                Uri rowUri = Uri.withAppendedPath(ThreadsContract.threadsUri, Long.toString(rowId));
                // Writes the fields as they are, without comparing them against the stored row.
                cx.getContentResolver().update(rowUri, toContentValues(), null, null);
            }
        } else {
            // Only the first matching row is used.
            Cursor cursor = cx.getContentResolver().query(ThreadsContract.threadsUri, ThreadsContract.threadsProjection, "th_number=? AND th_type=?", new String[]{number, Integer.toString(type)}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ThreadData savedThread = new ThreadData(cursor, 0);
                    if (removeRecord) {
                        Uri rowUri = Uri.withAppendedPath(ThreadsContract.threadsUri, Long.toString(savedThread.rowId));
                        cx.getContentResolver().delete(rowUri, null, null);
                    } else {
                        // Adopts the stored id so later calls take the direct rowId branch.
                        this.rowId = savedThread.rowId;
                        // equals ignores rowId, sync and operation, so a change to sync alone does
                        // not trigger this update.
                        if (!savedThread.equals(this)) {
                            Uri rowUri = Uri.withAppendedPath(ThreadsContract.threadsUri, Long.toString(savedThread.rowId));
                            cx.getContentResolver().update(rowUri, toContentValuesFor(number, type), null, null);
                        }
                    }
                } else {
                    Uri uri = cx.getContentResolver().insert(ThreadsContract.threadsUri, toContentValuesFor(number, type));
                    // The new id is parsed from the last segment of the returned URI, e.g. a
                    // segment of 42 gives rowId 42; a non-numeric segment throws
                    // NumberFormatException.
                    this.rowId = Long.parseLong(uri.getLastPathSegment());
                }
                cursor.close();
            }
        }
    }

    /**
     * Compares type, archived, number, name and data while ignoring rowId, sync and operation; a
     * subclass instance never equals a plain ThreadData because getClass must match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ThreadData that = (ThreadData) o;

        if (type != that.type) return false;
        if (archived != that.archived) return false;
        if (number != null ? !number.equals(that.number) : that.number != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return data != null ? data.equals(that.data) : that.data == null;
    }

    @Override
    public int hashCode() {
        int result = number != null ? number.hashCode() : 0;
        result = 31 * result + type;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (archived ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: id, number, type, archived, sync, name, then a
        // count followed by key/value pairs.
        dest.writeLong(rowId);
        dest.writeString(number);
        dest.writeInt(type);
        dest.writeInt(archived ? 1 : 0);
        dest.writeInt(sync ? 1 : 0);
        dest.writeString(name);
        dest.writeInt(data.size());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    /**
     * Android looks this field up by name when unparcelling; ThreadDataCreator calls the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ThreadData> CREATOR = new ThreadDataCreator();


    /**
     * Always builds an insert, whatever rowId holds.
     */
    public final ContentProviderOperation buildInsertOperation() {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ThreadsContract.threadsUri);
        builder.withValues(toContentValues());
        return builder.build();
    }

    public final ContentProviderOperation buildUpdateOperation() {
        // Targets the row by rowId, so it is meaningful only after the row id is known.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Uri.withAppendedPath(ThreadsContract.threadsUri, Long.toString(rowId)));
        builder.withValues(toContentValues());
        return builder.build();
    }

    public final ContentProviderOperation buildSaveOperation() {
        // Only exactly -1 counts as unsaved here, whereas persist treats any negative rowId as
        // unsaved.
        if (rowId == -1) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ThreadsContract.threadsUri);
            builder.withValues(toContentValues());
            return builder.build();
        } else {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Uri.withAppendedPath(ThreadsContract.threadsUri, Long.toString(rowId)));
            builder.withValues(toContentValues());
            return builder.build();
        }
    }

    /**
     * Null or empty columns are skipped, so a value stored as an empty string comes back absent
     * from the map.
     */
    protected void readDataColumns(Cursor cursor, int startIndex) {
        this.putIfNotEmpty("th_data1", cursor.getString(startIndex + 6))
                .putIfNotEmpty("th_data2", cursor.getString(startIndex + 7))
                .putIfNotEmpty("th_data3", cursor.getString(startIndex + 8))
                .putIfNotEmpty("th_data4", cursor.getString(startIndex + 9))
                .putIfNotEmpty("th_data5", cursor.getString(startIndex + 10))
                .putIfNotEmpty("th_data6", cursor.getString(startIndex + 11));
    }

    private ThreadData putIfNotEmpty(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            data.put(key, value);
        }
        return this;
    }

    @Override
    public String toString() {
        return "ThreadData{" +
                "id=" + rowId +
                ", number='" + number + '\'' +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", data=" + data +
                ", allowedOperation=" + operation +
                ", isArchived=" + archived +
                ", isSync=" + sync +
                '}';
    }

    /**
     * Within this class only toString reads the operation value.
     */
    public enum Operation {
        ONLY_INSERT,
        INSERT_OR_UPDATE;
    }
}
