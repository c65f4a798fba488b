/*
 * Exposes one SQLite database of events, threads and thread parameters through Android's
 * ContentResolver interface. Each operation matches the incoming URI with the shared static
 * UriMatcher and divides the code by 100 to choose a table family: events, threads or
 * thread_params. It then switches on the exact code to set the tables, a fixed WHERE part or a
 * forced type column. Event queries keep only rows with deleted=0 unless the caller filters on
 * deleted, and event inserts derive a date column from timestamp. Writes to events and
 * thread_params also notify a fixed set of aggregate URIs, while thread inserts and deletes notify
 * nothing; bulkInsert and applyBatch each run their work inside one transaction.
 */
package unique.packagename.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unique.packagename.events.CallsContract;
import unique.packagename.events.EventsColumns;
import unique.packagename.events.EventsContract;
import unique.packagename.events.GroupChatContract;
import unique.packagename.events.MessagesContract;

public class DataProvider extends ContentProvider {
    private static final String logTag = DataProvider.class.getSimpleName();

    /**
     * Static and shared by every instance and call; it is filled once by the static block below
     * and only read afterwards through match().
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Integer division by this value splits match codes into families that every data method
     * switches on first. Codes 1 to 26 give 0 (events), 100 to 102 give 1 (threads) and 200 to 201
     * give 2 (thread_params). New event codes must stay below 100, and new thread codes must stay
     * within 100 to 199, or the method will route them to the wrong table.
     */
    private static final int URI_MATCHER_SINGLE_ITEM_MULTIPLIER = 100;

    // Urls used for query events from content provider
    private static final int QUERY_EVENTS = 1;
    private static final int QUERY_EVENTS_THREAD = 2;
    private static final int QUERY_EVENTS_BY_ID = 3;
    private static final int QUERY_EVENTS_GROUP_BY_DATE = 4;
    private static final int QUERY_EVENTS_GROUP_BY_NAME = 5;
    private static final int QUERY_EVENTS_CALLS = 6;
    private static final int QUERY_EVENTS_CALL_BY_ID = 7;
    private static final int QUERY_EVENTS_MESSAGES = 8;
    private static final int QUERY_EVENTS_MESSAGE_BY_ID = 9;
    private static final int QUERY_EVENTS_GROUP_CHAT = 10;
    private static final int QUERY_EVENTS_GROUP_CHAT_THREAD = 11;
    private static final int QUERY_EVENTS_GROUP_CHAT_BY_ID = 12;
    private static final int QUERY_EVENTS_MULTIMEDIA_IMAGES = 13;
    private static final int QUERY_EVENTS_MULTIMEDIA_IMAGE_BY_ID = 14;
    private static final int QUERY_EVENTS_MULTIMEDIA_AUDIOS = 15;
    private static final int QUERY_EVENTS_MULTIMEDIA_AUDIO_BY_ID = 16;
    private static final int QUERY_EVENTS_MULTIMEDIA_VIDEOS = 17;
    private static final int QUERY_EVENTS_MULTIMEDIA_VIDEO_BY_ID = 18;
    private static final int QUERY_EVENTS_LOCATIONS = 19;
    private static final int QUERY_EVENTS_LOCATION_BY_ID = 20;
    private static final int QUERY_EVENTS_CONTACT_VCARDS = 21;
    private static final int QUERY_EVENTS_CONTACT_VCARD_BY_ID = 22;
    private static final int QUERY_EVENTS_VOICEMAILS = 23;
    private static final int QUERY_EVENTS_VOICEMAIL_BY_ID = 24;
    private static final int QUERY_EVENTS_CALL_WITH_VOICEMAILS = 25;
    private static final int QUERY_EVENTS_LAST_CALLED_NUMBER = 26;

    // Urls used for query threads from content provider
    private static final int QUERY_THREADS = 1 * URI_MATCHER_SINGLE_ITEM_MULTIPLIER;
    private static final int QUERY_THREADS_BY_ID = 1 * URI_MATCHER_SINGLE_ITEM_MULTIPLIER + 1;
    private static final int QUERY_THREADS_GROUP_CHAT = 1 * URI_MATCHER_SINGLE_ITEM_MULTIPLIER + 2;

    // Urls used for query/insert/update/delete thread params from content provider
    private static final int QUERY_THREAD_PARAMS = 2 * URI_MATCHER_SINGLE_ITEM_MULTIPLIER;
    private static final int QUERY_THREAD_PARAMS_BY_ID = 2 * URI_MATCHER_SINGLE_ITEM_MULTIPLIER + 1;

    static {
        // All patterns share one authority. A "#" segment matches digits only, so literal paths
        // such as events/calls or threads/group_chat never collide with the numeric by-id patterns
        // beside them. Any other URI matches as NO_MATCH (-1), and -1/100 truncates to 0 in Java.
        // Such a URI therefore falls into the events branch of each method, whose inner switch
        // throws IllegalArgumentException.
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events", QUERY_EVENTS);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events_thread", QUERY_EVENTS_THREAD);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/#", QUERY_EVENTS_BY_ID);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/events_group_by_date", QUERY_EVENTS_GROUP_BY_DATE);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/events_group_by_name", QUERY_EVENTS_GROUP_BY_NAME);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/calls", QUERY_EVENTS_CALLS);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/calls/#", QUERY_EVENTS_CALL_BY_ID);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/messages", QUERY_EVENTS_MESSAGES);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/messages/#", QUERY_EVENTS_MESSAGE_BY_ID);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/groupchat", QUERY_EVENTS_GROUP_CHAT);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/groupchat_thread", QUERY_EVENTS_GROUP_CHAT_THREAD);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/groupchat/#", QUERY_EVENTS_GROUP_CHAT_BY_ID);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/image", QUERY_EVENTS_MULTIMEDIA_IMAGES);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/image/#", QUERY_EVENTS_MULTIMEDIA_IMAGE_BY_ID);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/audio", QUERY_EVENTS_MULTIMEDIA_AUDIOS);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/audio/#", QUERY_EVENTS_MULTIMEDIA_AUDIO_BY_ID);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/video", QUERY_EVENTS_MULTIMEDIA_VIDEOS);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/video/#", QUERY_EVENTS_MULTIMEDIA_VIDEO_BY_ID);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/location", QUERY_EVENTS_LOCATIONS);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/location/#", QUERY_EVENTS_LOCATION_BY_ID);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/contact_vcard", QUERY_EVENTS_CONTACT_VCARDS);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/contact_vcard/#", QUERY_EVENTS_CONTACT_VCARD_BY_ID);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/voicemails", QUERY_EVENTS_VOICEMAILS);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/voicemails/#", QUERY_EVENTS_VOICEMAIL_BY_ID);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/callWithVoicemails", QUERY_EVENTS_CALL_WITH_VOICEMAILS);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "events/lastCalledNumber", QUERY_EVENTS_LAST_CALLED_NUMBER);

        // Thread codes start at 100, so dividing them by the multiplier yields family 1.
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "threads", QUERY_THREADS);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "threads/#", QUERY_THREADS_BY_ID);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "threads/group_chat", QUERY_THREADS_GROUP_CHAT);

        // Thread-parameter codes start at 200, so dividing them by the multiplier yields family 2.
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "thread_params", QUERY_THREAD_PARAMS);
        uriMatcher.addURI("betlic.fortis.yungo.db.provider", "thread_params/#", QUERY_THREAD_PARAMS_BY_ID);

    }

    /**
     * Set in onCreate and used by every data method to get a readable or writable database, so no
     * method may run before onCreate.
     */
    private EventsDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Builds the helper that every later call draws its database from; returning true tells
        // the framework the provider loaded.
        dbHelper = new EventsDatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Only the listed event codes have a MIME type. Group chat shares the messages types.
        // Thread, thread-param, multimedia, location, vcard and voicemail URIs return null.
        switch (uriMatcher.match(uri)) {
            case QUERY_EVENTS:
            case QUERY_EVENTS_GROUP_BY_NAME:
            case QUERY_EVENTS_GROUP_BY_DATE:
                return "vnd.android.cursor.dir/events";
            case QUERY_EVENTS_BY_ID:
                return "vnd.android.cursor.item/events";
            case QUERY_EVENTS_CALLS:
                return "vnd.android.cursor.dir/calls";
            case QUERY_EVENTS_CALL_BY_ID:
                return "vnd.android.cursor.item/calls";
            case QUERY_EVENTS_MESSAGES:
                return "vnd.android.cursor.dir/messages";
            case QUERY_EVENTS_MESSAGE_BY_ID:
                return "vnd.android.cursor.item/messages";
            case QUERY_EVENTS_GROUP_CHAT:
                return "vnd.android.cursor.dir/messages";
            case QUERY_EVENTS_GROUP_CHAT_BY_ID:
                return "vnd.android.cursor.item/messages";
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = null;
        Cursor c = null;
        // Chooses the table family first; the inner switches match the same URI again to get the
        // exact code. A thread by-id URI gives 101, and 101/100 = 1.
        switch(uriMatcher.match(uri) / URI_MATCHER_SINGLE_ITEM_MULTIPLIER){
            case 1:
                SQLiteDatabase dbThreads = dbHelper.getReadableDatabase();
                SQLiteQueryBuilder qbThreads = new SQLiteQueryBuilder();
                // Match codes that pass the family test but have no case here fall to the default,
                // which throws IllegalArgumentException.
                switch (uriMatcher.match(uri)) {
                    case QUERY_THREADS:
                        qbThreads.setTables("threads");
                        break;
                    case QUERY_THREADS_BY_ID:
                        qbThreads.setTables("threads");
                        // The by-id restriction is added through appendWhere. SQLiteQueryBuilder
                        // ANDs appended conditions with the caller's selection, so "_id=5" plus
                        // "th_type=?" keeps only rows meeting both.
                        qbThreads.appendWhere("_id=" + uri.getLastPathSegment());
                        break;
                    case QUERY_THREADS_GROUP_CHAT:
                        // A LEFT OUTER JOIN keeps threads that have no thread_params row; their
                        // parameter columns come back NULL.
                        qbThreads.setTables("threads LEFT OUTER JOIN thread_params ON (threads._id = thread_id)");
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
                // No group-by and no limit are used here. Unlike event cursors, thread cursors get
                // no notification URI, so they are not refreshed by notifyChange.
                c = qbThreads.query(dbThreads, projection, selection, selectionArgs, null,null, sortOrder, null);
                break;
            case 2:
                SQLiteDatabase dbThreadParams = dbHelper.getReadableDatabase();
                SQLiteQueryBuilder qbThreadParams = new SQLiteQueryBuilder();
                // Both thread-param codes read the same table; only the by-id code adds a filter.
                qbThreadParams.setTables("thread_params");
                switch (uriMatcher.match(uri)) {
                    case QUERY_THREAD_PARAMS:
                        break;
                    case QUERY_THREAD_PARAMS_BY_ID:
                        qbThreadParams.appendWhere("_id=" + uri.getLastPathSegment());
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
                c = qbThreadParams.query(dbThreadParams, projection, selection, selectionArgs, null,null, sortOrder, null);
                break;
            default:
                SQLiteDatabase dbEvents = dbHelper.getReadableDatabase();
                SQLiteQueryBuilder qbEvents = new SQLiteQueryBuilder();
                String orderBy = null;
                switch (uriMatcher.match(uri)) {
                    case QUERY_EVENTS:
                        qbEvents.setTables("events");
                        break;
                    case QUERY_EVENTS_THREAD:
                        // Each event is joined to the thread whose th_number and th_type equal its
                        // number and type. The LEFT OUTER JOIN keeps events that have no thread,
                        // with NULL thread columns.
                        qbEvents.setTables("events"
                                + " LEFT OUTER JOIN " + "threads"
                                + " ON (" + "number" + " = " + "th_number"
                                + " AND " + "type" + " = " + "th_type" +")");
                        break;
                    case QUERY_EVENTS_BY_ID:
                        qbEvents.setTables("events");
                        where = "_id" + "=" + uri.getLastPathSegment();
                        break;
                    case QUERY_EVENTS_GROUP_BY_NAME:
                        qbEvents.setTables("events"
                                + " LEFT OUTER JOIN " + "threads"
                                + " ON (" + "number" + " = " + "th_number"
                                + " AND " + "type" + " = " + "th_type" +")");
                        // The value stored in orderBy is passed in the groupBy position of the
                        // builder's query call. With "type,number", the result has one row per
                        // type and number pair.
                        orderBy = TextUtils.join(",", new String[]{ "type", "number" });
                        break;
                    case QUERY_EVENTS_GROUP_BY_DATE:
                        qbEvents.setTables("events"
                                + " LEFT OUTER JOIN " + "threads"
                                + " ON (" + "number" + " = " + "th_number"
                                + " AND " + "type" + " = " + "th_type" +")");
                        // Grouping also on the day-rounded date gives one row per type, number and
                        // day. Two events from the same number on the same day collapse into one
                        // row.
                        orderBy = TextUtils.join(",", new String[]{ "type", "number", "date" });
                        break;
                    case QUERY_EVENTS_CALLS:
                        qbEvents.setTables("events");
                        where = "type=1";
                        break;
                    case QUERY_EVENTS_MESSAGES:
                        qbEvents.setTables("events");
                        where = "type=3";
                        break;
                    case QUERY_EVENTS_GROUP_CHAT:
                        qbEvents.setTables("events");
                        where = "type=4";
                        break;
                    case QUERY_EVENTS_GROUP_CHAT_THREAD:
                        qbEvents.setTables("events"
                                + " LEFT OUTER JOIN " + "threads"
                                + " ON (" + "number" + " = " + "th_number"
                                + " AND " + "type" + " = " + "th_type" +")");
                        where = "type=4";
                        break;
                    case QUERY_EVENTS_VOICEMAILS:
                        qbEvents.setTables("events");
                        where = "type=2";
                        break;
                    case QUERY_EVENTS_CALL_WITH_VOICEMAILS:
                        qbEvents.setTables("events");
                        where = "type in (1,2)";
                        break;
                    case QUERY_EVENTS_LAST_CALLED_NUMBER:
                        qbEvents.setTables("events");
                        where = "_id= (select max(_id) from events where type=1 AND direction=0)";
                        break;
                    // Event codes with no case here are rejected on query even though they match,
                    // for example the image, audio, video, location, vcard and per-type by-id
                    // URIs.
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
                // deleted events are hidden unless the caller filters on them itself
                if(null == selection || !selection.contains("deleted")){
                    // For the calls URI with selection "number=?", this appends "type=1 AND
                    // deleted=0", and the builder ANDs that with the caller's selection. With
                    // selection "deleted=1", only "type=1" is appended, so the caller sees deleted
                    // rows.
                    if(TextUtils.isEmpty(where)){
                        qbEvents.appendWhere("deleted=0");
                    } else {
                        qbEvents.appendWhere(where + " AND deleted=0");
                    }
                } else if(!TextUtils.isEmpty(where)){
                    qbEvents.appendWhere(where);
                }
                // The arguments are groupBy = orderBy and having = null, then sortOrder, and the
                // URI's encoded query string as the LIMIT. A URI ending in "?20" therefore returns
                // at most 20 rows, and a URI with no query part means no limit.
                c = qbEvents.query(dbEvents, projection, selection, selectionArgs, orderBy,null, sortOrder, uri.getEncodedQuery());
                // Ties the cursor to the exact request URI. notifyChange on this URI, or on a URI
                // that descends from it, marks the cursor as changed.
                c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resulUri;
        // Routes by family exactly as query does; an unmatched URI reaches the events branch and
        // is rejected by its default case.
        switch(uriMatcher.match(uri) / URI_MATCHER_SINGLE_ITEM_MULTIPLIER) {
            case 1:
                SQLiteDatabase dbThreads = dbHelper.getWritableDatabase();
                switch (uriMatcher.match(uri)) {
                    case QUERY_THREADS:
                        // SQLiteDatabase.insert returns -1 on failure instead of throwing. The
                        // check below turns that into an SQLiteException, so callers never receive
                        // a URI ending in -1.
                        long id = dbThreads.insert("threads", null, values);
                        if (-1 != id) {
                            // The new row id is appended to the request URI. An insert on the
                            // threads URI that gets id 12 returns ".../threads/12".
                            resulUri = Uri.withAppendedPath(uri, Long.toString(id));
                            new StringBuilder("insertIntoThread done with uri:").append(resulUri);
                        } else {
                            throw new SQLiteException("insertIntoThread error:" + uri);
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
                break;
            case 2:
                SQLiteDatabase dbThreadParams = dbHelper.getWritableDatabase();
                switch (uriMatcher.match(uri)) {
                    case QUERY_THREAD_PARAMS:
                        long id = dbThreadParams.insert("thread_params", null, values);
                        if (-1 != id) {
                            resulUri = Uri.withAppendedPath(uri, Long.toString(id));
                            new StringBuilder("insertIntoThreadParams done with uri:").append(resulUri);
                            // Inserting into thread_params also refreshes the aggregate event and
                            // message views through notifyChanges; thread inserts send no
                            // notification at all.
                            notifyUriChanged(resulUri);
                        } else {
                            throw new SQLiteException("insertIntoThreadParams error:" + uri);
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
                break;
            default:
                SQLiteDatabase dbEvents = dbHelper.getWritableDatabase();
                // This runs before any case below can force the type. A voicemail insert whose
                // values lack type 2 therefore first gets a day-rounded date here.
                setDateFromTimestamp(values);
                // Collects extra group-chat notification URIs. Only the group chat case adds to
                // it, and notifyChanges sends them after the standard set.
                List<Uri> diffUris = new ArrayList<>();
                long id;
                switch (uriMatcher.match(uri)) {
                    case QUERY_EVENTS:
                    case QUERY_EVENTS_MULTIMEDIA_IMAGES:
                    case QUERY_EVENTS_MULTIMEDIA_AUDIOS:
                    case QUERY_EVENTS_MULTIMEDIA_VIDEOS:
                    case QUERY_EVENTS_LOCATIONS:
                    case QUERY_EVENTS_CONTACT_VCARDS:
                        // These URIs store the row as given, so the caller's values must already
                        // carry the type column.
                        id = dbEvents.insert("events", null, values);
                        break;
                    case QUERY_EVENTS_CALLS:
                        // put replaces any type the caller supplied, so a row inserted through the
                        // calls URI always gets type 1.
                        values.put("type", 1);
                        id = dbEvents.insert("events", null, values);
                        break;
                    case QUERY_EVENTS_MESSAGES:
                        values.put("type", 3);
                        id = dbEvents.insert("events", null, values);
                        break;
                    case QUERY_EVENTS_GROUP_CHAT:
                        values.put("type", 4);
                        id = dbEvents.insert("events", null, values);
                        // When the subtype maps to no notification subtype, no extra URI is built.
                        // Observers of GroupChatNotification URIs receive a URI made of the group
                        // number as a path segment plus subtype, and for SUBJECT_CHANGE also
                        // data2.
                        EventsContract.GroupChatNotification.SubType notificationSubType = EventsContract.GroupChatNotification.SubType.fromSubtype(values.getAsInteger("subtype"));
                        if(notificationSubType != null){
                            Uri.Builder builder = EventsContract.GroupChatNotification.CONTENT_URI.buildUpon();
                            builder.appendPath(values.getAsString("number"));
                            builder.appendQueryParameter("subtype", notificationSubType.name());
                            switch (notificationSubType){
                                case PHOTO_CHANGE:
                                    diffUris.add(builder.build());
                                    break;
                                case SUBJECT_CHANGE:
                                    builder.appendQueryParameter("data2", values.getAsString("data2"));
                                    diffUris.add(builder.build());
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case QUERY_EVENTS_VOICEMAILS:
                        values.put("type", 2);
                        // The second call is needed because type is now 2. It overwrites the
                        // day-rounded date from the first call with the exact timestamp.
                        setDateFromTimestamp(values);
                        id = dbEvents.insert("events", null, values);
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
                // Only a successful insert sends notifications. The returned URI has the same
                // shape as the thread case, with the new id appended to the request URI.
                if (-1 != id) {
                    resulUri = Uri.withAppendedPath(uri, Long.toString(id));
                    notifyChanges(resulUri, diffUris);
                    new StringBuilder("Insert done with uri:").append(resulUri);
                } else {
                    throw new SQLiteException("Insert error:" + uri);
                }
        }
        return resulUri;
    }

    /**
     * Shortcut that sends the standard set of notifications with no group-chat extras.
     */
    private void notifyUriChanged(Uri uri) {
        notifyChanges(uri, null);
    }

    /**
     * Notifies the changed URI and then each fixed aggregate URI, because cursors on the joined or
     * grouped event views hold those URIs, not the row's own URI. Passing null for diffUris skips
     * the extra loop.
     */
    private void notifyChanges(Uri uri, List<Uri> diffUris) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(MessagesContract.messagesUri, null);
        getContext().getContentResolver().notifyChange(MessagesContract.messagesThreadUri, null);
        getContext().getContentResolver().notifyChange(GroupChatContract.groupChatUri, null);
        getContext().getContentResolver().notifyChange(GroupChatContract.groupChatThreadUri, null);
        getContext().getContentResolver().notifyChange(EventsColumns.eventsGroupByDateUri, null);
        getContext().getContentResolver().notifyChange(EventsColumns.eventsGroupByNameUri, null);
        getContext().getContentResolver().notifyChange(CallsContract.callWithVoicemailsUri, null);
        if(null != diffUris) {
            for (Uri diffUri : diffUris) {
                getContext().getContentResolver().notifyChange(diffUri, null);
            }
        }
    }

    // voicemails keep the exact time as date, other events only the start of their day
    private static void setDateFromTimestamp(ContentValues values) {
        // Does nothing when timestamp is absent, zero or negative, so a date value the caller
        // supplied is kept.
        Long timestamp = values.getAsLong("timestamp");

        if (timestamp != null && timestamp > 0) {
            // Comparing with equals tolerates a missing type: getAsInteger returns null and the
            // row is treated as a non-voicemail.
            if (Integer.valueOf(2).equals(values.getAsInteger("type"))){
                values.put("date", timestamp);
            } else {
                // Calendar.getInstance uses the default time zone, so the day boundary is local
                // midnight. A timestamp at 15:42:10.123 on some day becomes 00:00:00.000 of that
                // same local day, so every event of that day shares one date value.
                Calendar mCal = Calendar.getInstance();
                mCal.setTime(new Date(timestamp));
                mCal.set(Calendar.HOUR_OF_DAY, 0);
                mCal.set(Calendar.MINUTE, 0);
                mCal.set(Calendar.SECOND, 0);
                mCal.set(Calendar.MILLISECOND, 0);
                values.put("date", mCal.getTimeInMillis());
            }
        }
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsChanged;
        String where = null;
        new StringBuilder("delete:").append(uri);
        // Routes by family exactly as query does. Rows are removed from the table itself rather
        // than flagged through the deleted column.
        switch(uriMatcher.match(uri) / URI_MATCHER_SINGLE_ITEM_MULTIPLIER){
            case 1:
                SQLiteDatabase dbThreads = dbHelper.getWritableDatabase();
                switch (uriMatcher.match(uri)) {
                    case QUERY_THREADS:
                        break;
                    case QUERY_THREADS_BY_ID:
                        where = "threads._id=" + uri.getLastPathSegment();
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
                // A null where clause makes SQLiteDatabase.delete remove every row. A threads URI
                // with no selection therefore empties the threads table.
                if (TextUtils.isEmpty(selection)) {
                    rowsChanged = dbThreads.delete("threads", where, selectionArgs);
                } else {
                    if(TextUtils.isEmpty(where)){
                        rowsChanged = dbThreads.delete("threads",selection,selectionArgs);
                    } else {
                        // The URI restriction and the caller's selection are joined with AND, and
                        // the caller's args fill the caller's placeholders. For "threads/9" with
                        // "th_type=?", the result is "threads._id=9 AND th_type=?".
                        selection = TextUtils.join(" AND ", new String[]{where, selection});
                        rowsChanged = dbThreads.delete("threads",selection,selectionArgs);
                    }
                }
                // Thread deletes send no change notification, unlike thread-param and event
                // deletes.
                if(rowsChanged > 0) {
                    new StringBuilder("deleteThreads rows count:").append(rowsChanged).append(" for uri:").append(uri);
                }
                break;
            case 2:
                SQLiteDatabase dbThreadParams = dbHelper.getWritableDatabase();
                switch (uriMatcher.match(uri)) {
                    case QUERY_THREAD_PARAMS:
                        break;
                    case QUERY_THREAD_PARAMS_BY_ID:
                        where = "thread_params._id=" + uri.getLastPathSegment();
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
                if (TextUtils.isEmpty(selection)) {
                    rowsChanged = dbThreadParams.delete("thread_params", where, selectionArgs);
                } else {
                    if(TextUtils.isEmpty(where)){
                        rowsChanged = dbThreadParams.delete("thread_params", selection, selectionArgs);
                    } else {
                        selection = TextUtils.join(" AND ", new String[]{where, selection});
                        rowsChanged = dbThreadParams.delete("thread_params", selection,selectionArgs);
                    }
                }
                if(rowsChanged > 0) {
                    new StringBuilder("deleteThreadsParams rows count:").append(rowsChanged).append(" for uri:").append(uri);
                    // The aggregate event views are refreshed here too, through notifyChanges.
                    notifyUriChanged(uri);
                }
                break;
            default:
                SQLiteDatabase dbEvents = dbHelper.getWritableDatabase();
                switch (uriMatcher.match(uri)) {
                    case QUERY_EVENTS:
                        break;
                    // All event by-id URIs share the same _id filter and do not also check the
                    // type, so calls/5 deletes event 5 whatever its type.
                    case QUERY_EVENTS_BY_ID:
                    case QUERY_EVENTS_CALL_BY_ID:
                    case QUERY_EVENTS_MESSAGE_BY_ID:
                    case QUERY_EVENTS_GROUP_CHAT_BY_ID:
                    case QUERY_EVENTS_MULTIMEDIA_IMAGE_BY_ID:
                    case QUERY_EVENTS_MULTIMEDIA_AUDIO_BY_ID:
                    case QUERY_EVENTS_MULTIMEDIA_VIDEO_BY_ID:
                    case QUERY_EVENTS_LOCATION_BY_ID:
                    case QUERY_EVENTS_CONTACT_VCARD_BY_ID:
                    case QUERY_EVENTS_VOICEMAIL_BY_ID:
                        where = "events._id=" + uri.getLastPathSegment();
                        break;
                    case QUERY_EVENTS_CALLS:
                        where = "type=1";
                        break;
                    case QUERY_EVENTS_MESSAGES:
                        where = "type=3";
                        break;
                    case QUERY_EVENTS_GROUP_CHAT:
                        where = "type=4";
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
                // The combining rule is the same as for threads: the URI restriction alone, the
                // selection alone, or both joined with AND. A bare events URI with no selection
                // deletes all events.
                if (TextUtils.isEmpty(selection)) {
                    rowsChanged = dbEvents.delete("events", where, selectionArgs);
                } else {
                    if(TextUtils.isEmpty(where)){
                        rowsChanged = dbEvents.delete("events", selection, selectionArgs);
                    } else {
                        selection = TextUtils.join(" AND ", new String[]{where, selection});
                        rowsChanged = dbEvents.delete("events", selection,selectionArgs);
                    }
                }
                if(rowsChanged > 0) {
                    new StringBuilder("Deleted rows count:").append(rowsChanged).append(" for uri:").append(uri);
                    // This sends the standard set of notifications but no group-chat extras, even
                    // for group chat rows.
                    notifyUriChanged(uri);
                }
        }
        return rowsChanged;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowCount;
        // Routes by family exactly as query does. Every case returns the number of rows
        // SQLiteDatabase.update changed.
        switch(uriMatcher.match(uri) / URI_MATCHER_SINGLE_ITEM_MULTIPLIER){
            case 1:
                SQLiteDatabase dbThreads = dbHelper.getWritableDatabase();
                switch (uriMatcher.match(uri)) {
                    case QUERY_THREADS:
                        // The caller's selection is passed unchanged; with no selection, every
                        // thread row is updated.
                        rowCount = dbThreads.update("threads", values, selection, selectionArgs);
                        break;
                    case QUERY_THREADS_BY_ID:
                        String id = uri.getLastPathSegment();
                        if (TextUtils.isEmpty(selection)) {
                            // With no caller selection, the id is the only condition and the args
                            // are replaced by null.
                            rowCount = dbThreads.update("threads", values, "threads._id=" + id, null);
                        } else {
                            rowCount = dbThreads.update("threads", values, "threads._id=" + id + " and " + selection, selectionArgs);
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
                new StringBuilder("updateThread rows count:").append(rowCount).append(" done with uri:").append(uri);
                if(rowCount > 0) {
                    // Observers of the thread URI are notified only when at least one row changed,
                    // and this also refreshes the aggregate event views.
                    notifyUriChanged(uri);
                }
                break;
            case 2:
                SQLiteDatabase dbThreadParams = dbHelper.getWritableDatabase();
                switch (uriMatcher.match(uri)) {
                    case QUERY_THREAD_PARAMS:
                        rowCount = dbThreadParams.update("thread_params", values, selection, selectionArgs);
                        break;
                    case QUERY_THREAD_PARAMS_BY_ID:
                        String id = uri.getLastPathSegment();
                        if (TextUtils.isEmpty(selection)) {
                            rowCount = dbThreadParams.update("thread_params", values, "thread_params._id=" + id, null);
                        } else {
                            rowCount = dbThreadParams.update("thread_params", values, "thread_params._id=" + id + " and " + selection, selectionArgs);
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
                new StringBuilder("updateThreadParam rows count:").append(rowCount).append(" done with uri:").append(uri);
                if(rowCount > 0) {
                    // The same rule applies: notify only after a real change.
                    notifyUriChanged(uri);
                }
                break;
            default:
                SQLiteDatabase dbEvents = dbHelper.getWritableDatabase();
                int operation = uriMatcher.match(uri);
                List<Uri> diffUris = new ArrayList<>();
                switch (operation) {
                    case QUERY_EVENTS:
                        rowCount = dbEvents.update("events", values, selection, selectionArgs);
                        break;
                    case QUERY_EVENTS_BY_ID:
                    case QUERY_EVENTS_MULTIMEDIA_IMAGE_BY_ID:
                    case QUERY_EVENTS_MULTIMEDIA_AUDIO_BY_ID:
                    case QUERY_EVENTS_MULTIMEDIA_VIDEO_BY_ID:
                    case QUERY_EVENTS_LOCATION_BY_ID:
                    case QUERY_EVENTS_CONTACT_VCARD_BY_ID:
                        String id = uri.getLastPathSegment();
                        if (TextUtils.isEmpty(selection)) {
                            // Like delete, these by-id codes filter on _id alone and do not check
                            // type.
                            rowCount = dbEvents.update("events", values, "events._id=" + id, null);
                        } else {
                            rowCount = dbEvents.update("events", values, "events._id=" + id + " and " + selection, selectionArgs);
                        }
                        break;
                    case QUERY_EVENTS_CALLS:
                        if (TextUtils.isEmpty(selection)) {
                            // When the selection is empty, the type goes in as a bound argument
                            // and the caller's selectionArgs are not used. When a selection is
                            // given, the type is written into the SQL and the caller's args bind
                            // only the caller's placeholders.
                            rowCount = dbEvents.update("events", values, "type=?", new String[] {Integer.toString(1)});
                        } else {
                            rowCount = dbEvents.update("events", values, "type=1 and " + selection, selectionArgs);
                        }
                        break;
                    case QUERY_EVENTS_CALL_BY_ID:
                        id = uri.getLastPathSegment();
                        if (TextUtils.isEmpty(selection)) {
                            // Both the id and the type must match, so a calls/5 URI changes
                            // nothing if event 5 is a message.
                            rowCount = dbEvents.update("events", values , "events._id=? AND type=?", new String[] {id,Integer.toString(1)});
                        } else {
                            rowCount = dbEvents.update("events", values, "events._id=" + id + " and type=1 and " + selection, selectionArgs);
                        }
                        break;
                    case QUERY_EVENTS_MESSAGES:
                        if (TextUtils.isEmpty(selection)) {
                            rowCount = dbEvents.update("events", values, "type=?", new String[] {Integer.toString(3)});
                        } else {
                            rowCount = dbEvents.update("events", values, "type=3 and " + selection, selectionArgs);
                        }
                        break;
                    case QUERY_EVENTS_MESSAGE_BY_ID:
                        id = uri.getLastPathSegment();
                        if (TextUtils.isEmpty(selection)) {
                            rowCount = dbEvents.update("events", values , "events._id=? AND type=?", new String[] {id,Integer.toString(3)});
                        } else {
                            rowCount = dbEvents.update("events", values, "events._id=" + id + " and type=3 and " + selection, selectionArgs);
                        }
                        break;
                    case QUERY_EVENTS_GROUP_CHAT:
                        if (TextUtils.isEmpty(selection)) {
                            rowCount = dbEvents.update("events", values, "type=?", new String[] {Integer.toString(4)});
                        } else {
                            rowCount = dbEvents.update("events", values, "type=4 and " + selection, selectionArgs);
                        }
                        break;
                    case QUERY_EVENTS_GROUP_CHAT_BY_ID:
                        id = uri.getLastPathSegment();
                        if (TextUtils.isEmpty(selection)) {
                            rowCount = dbEvents.update("events", values , "events._id=? AND type=?", new String[] {id,Integer.toString(4)});
                        } else {
                            rowCount = dbEvents.update("events", values, "events._id=" + id + " and type=4 and " + selection, selectionArgs);
                        }
                        // Extra notification URIs are derived from the values being written, not
                        // from the stored row. They are the group number plus subtype and gc_from,
                        // with data1 or data2 added depending on the subtype.
                        EventsContract.GroupChatNotification.SubType notificationSubType = EventsContract.GroupChatNotification.SubType.fromSubtype(values.getAsInteger("subtype"));
                        if(notificationSubType != null){
                            Uri.Builder builder = EventsContract.GroupChatNotification.CONTENT_URI.buildUpon();
                            builder.appendPath(values.getAsString("number"));
                            builder.appendQueryParameter("subtype", notificationSubType.name());
                            builder.appendQueryParameter("gc_from", values.getAsString("gc_from"));
                            switch (notificationSubType){
                                case ADD_MEMBER:
                                case DEL_MEMBER:
                                case ADD_ADMINS:
                                case DEL_ADMINS:
                                    builder.appendQueryParameter("data1", values.getAsString("data1"));
                                    diffUris.add(builder.build());
                                    break;
                                case DEL_YOU:
                                    diffUris.add(builder.build());
                                    break;
                                case PHOTO_CHANGE:
                                    // PHOTO_CHANGE produces a notification URI only when the
                                    // update carries direction 1.
                                    if(values.getAsInteger("direction") == 1) {
                                        diffUris.add(builder.build());
                                    }
                                    break;
                                case NEW_GROUP:
                                    builder.appendQueryParameter("data2", values.getAsString("data2"));
                                    builder.appendQueryParameter("error", values.getAsString("error"));
                                    // falls through: a new group also reports who caused it
                                case JOIN_GROUP:
                                case LEAVE_GROUP:
                                    if(values.getAsInteger("direction") == 1) {
                                        // With direction 1, data1 takes gc_from's value. With any
                                        // other direction, data1 is the literal "me". A NEW_GROUP
                                        // update also keeps the data2 and error parameters it
                                        // gained above.
                                        builder.appendQueryParameter("data1", values.getAsString("gc_from"));
                                    } else {
                                        builder.appendQueryParameter("data1", "me");
                                    }
                                    diffUris.add(builder.build());
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case QUERY_EVENTS_VOICEMAILS:
                        if (TextUtils.isEmpty(selection)) {
                            rowCount = dbEvents.update("events", values, "type=?", new String[] {Integer.toString(2)});
                        } else {
                            rowCount = dbEvents.update("events", values, "type=2 and " + selection, selectionArgs);
                        }
                        break;
                    case QUERY_EVENTS_VOICEMAIL_BY_ID:
                        id = uri.getLastPathSegment();
                        if (TextUtils.isEmpty(selection)) {
                            rowCount = dbEvents.update("events", values , "events._id=? AND type=?", new String[] {id,Integer.toString(2)});
                        } else {
                            rowCount = dbEvents.update("events", values, "events._id=" + id + " and type=2 and " + selection, selectionArgs);
                        }
                        break;
                    // Calls and voicemails are updated together. The by-id variants cover calls,
                    // messages, group chat and voicemails separately.
                    case QUERY_EVENTS_CALL_WITH_VOICEMAILS:
                        if (TextUtils.isEmpty(selection)) {
                            rowCount = dbEvents.update("events", values, "type in (?,?)", new String[]{Integer.toString(1), Integer.toString(2)});
                        } else {
                            rowCount = dbEvents.update("events", values, "type in (1,2) and " + selection, selectionArgs);
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
                new StringBuilder("Updated rows count:").append(rowCount).append(" done with uri:").append(uri);
                // Group-chat extras are sent only when a row actually changed.
                if(rowCount > 0) {
                    notifyChanges(uri, diffUris);
                }
        }
        return rowCount;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        SQLiteDatabase db;
        // Only the plain events URI is accepted. Per-type URIs such as events/calls are rejected
        // here, so callers must set type in each row themselves.
        switch (uriMatcher.match(uri)){
            case QUERY_EVENTS:
                db = dbHelper.getWritableDatabase();
                // All rows go in one transaction: one commit instead of one per row, and a thrown
                // exception leaves no row written.
                db.beginTransaction();
                try {
                    List<Long> idArray = new ArrayList<>(values.length);
                    for (ContentValues value : values) {
                        // Each row gets its date from its own timestamp, as in single inserts.
                        setDateFromTimestamp(value);
                        long id  = db.insert("events", null, value);
                        idArray.add(id);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Only the request URI is notified, not the aggregate views that single inserts
                // refresh.
                getContext().getContentResolver().notifyChange(uri, null);
                // The count returned is the number of input rows; ids of -1 from
                // SQLiteDatabase.insert do not lower it.
                return values.length;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(@NonNull  ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // results has one slot per operation, so later operations can back-reference earlier
        // results by index.
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Each operation calls this provider's own insert, update or delete, which fetch the
        // writable database again. This transaction therefore spans the whole batch, and nested
        // transactions started by bulkInsert join it.
        db.beginTransaction();
        try {
            int i = 0;
            for (ContentProviderOperation operation : operations) {
                // The array slot is chosen before ++i runs. Operation n stores its result in
                // results[n] and receives n+1 as the back-reference count.
                results[i] = operation.apply(this, results, ++i);
            }
            db.setTransactionSuccessful();
        } catch (OperationApplicationException e) {
            new StringBuilder("batch failed: ").append(e.getLocalizedMessage());
            // The exception is rethrown after the finally block ends the transaction without
            // marking it successful, so no operation in the batch stays applied.
            throw e;
        } finally {
            db.endTransaction();
        }
        return results;
    }
}
