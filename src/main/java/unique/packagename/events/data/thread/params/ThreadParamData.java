/*
 * Base model for a row of the thread-params table: a row id, a thread id, a mime type and up to
 * six th_pa_data columns kept in a string map. It converts between a Cursor, a Parcel and
 * ContentValues. equals compares thread id, mime type and data so that callers can skip writes
 * when a stored row already matches.
 */
package unique.packagename.events.data.thread.params;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import unique.packagename.events.ThreadParamsContract;

public class ThreadParamData implements Parcelable {
    public long rowId = -1;
    /**
     * -1 until a caller assigns it; GroupChatMemberData.persist sets it before writing.
     */
    long threadId = -1;
    /**
     * Separates kinds of params within one thread; defaults to 0.
     */
    long mimeType;

    public Map<String, String> data = new HashMap<>();

    ThreadParamData() {
    }

    /**
     * Expects id, thread id, mime type, then th_pa_data1 to th_pa_data6 at startIndex + 3 to + 8;
     * null or empty strings are not put in the map. The mime type is read as an int and widened to
     * long.
     */
    public ThreadParamData(Cursor cursor, int startIndex) {
        rowId = cursor.getLong(startIndex + 0);
        threadId = cursor.getLong(startIndex + 1);
        mimeType = cursor.getInt(startIndex + 2);
        putIfNotEmpty("th_pa_data1", cursor.getString(startIndex + 3)).
                putIfNotEmpty("th_pa_data2", cursor.getString(startIndex + 4)).
                putIfNotEmpty("th_pa_data3", cursor.getString(startIndex + 5)).
                putIfNotEmpty("th_pa_data4", cursor.getString(startIndex + 6)).
                putIfNotEmpty("th_pa_data5", cursor.getString(startIndex + 7)).
                putIfNotEmpty("th_pa_data6", cursor.getString(startIndex + 8));
    }

    /**
     * Must read in the order writeToParcel writes; a fresh map sized to the count replaces the
     * initial one.
     */
    protected ThreadParamData(Parcel in) {
        rowId = in.readLong();
        threadId = in.readLong();
        mimeType = in.readLong();
        int dataCount = in.readInt();
        data = new HashMap<>(dataCount);
        for (int i = 0; i < dataCount; i++) {
            String key = in.readString();
            String value = in.readString();
            data.put(key, value);
        }
    }

    public final String getData(String key) {
        return data.get(key);
    }

    public final ThreadParamData putData(String key, String value) {
        data.put(key, value);
        return this;
    }

    private ThreadParamData putIfNotEmpty(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            data.put(key, value);
        }
        return this;
    }

    /**
     * Map keys become column names directly, so each key must name a real column.
     */
    public final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("thread_id", threadId);
        contentValues.put("mime_type", mimeType);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            contentValues.put(entry.getKey(), entry.getValue());
        }
        return contentValues;
    }

    public static Uri getContentUri() {
        return ThreadParamsContract.threadParamsUri;
    }

    @Override
    public String toString() {
        return "ThreadParamData{" +
                "id=" + rowId +
                ", threadId=" + threadId +
                ", mimeType=" + mimeType +
                ", data=" + data +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ThreadParamData that = (ThreadParamData) o;

        // rowId is ignored, so a copy read back from the database equals the original when the
        // content matches; because getClass must match, a subclass never equals a base instance.
        if (threadId != that.threadId) return false;
        if (mimeType != that.mimeType) return false;
        return data != null ? data.equals(that.data) : that.data == null;
    }

    @Override
    public int hashCode() {
        // Folds the two longs and the map, the same fields equals compares.
        int result = (int) (threadId ^ (threadId >>> 32));
        result = 31 * result + (int) (mimeType ^ (mimeType >>> 32));
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rowId);
        dest.writeLong(threadId);
        dest.writeLong(mimeType);
        dest.writeInt(data.size());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Parcelable.Creator<ThreadParamData> CREATOR = new ThreadParamDataCreator();
}
