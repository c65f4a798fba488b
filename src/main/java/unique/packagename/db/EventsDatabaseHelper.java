/*
 * Creates and upgrades the local SQLite database that holds the events, threads and thread_params
 * tables, and clears their rows through the content resolver. onCreate builds the full version 3
 * schema in one go, so a fresh install never runs onUpgrade. onUpgrade applies only the steps the
 * installed version is missing. Every upgrade statement is wrapped on its own, so one failure is
 * logged and the remaining steps still run.
 */
package unique.packagename.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import unique.packagename.events.EventsColumns;
import unique.packagename.events.ThreadParamsContract;
import unique.packagename.events.ThreadsContract;

public class EventsDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = EventsDatabaseHelper.class.getSimpleName();

	public EventsDatabaseHelper(Context context) {
		// The second argument is the database file name and 3 is the schema version;
		// SQLiteOpenHelper compares this version with the stored one to decide between onCreate
		// and onUpgrade.
		super(context, "betlic.fortis.yungo", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The new-install schema already contains every column that onUpgrade adds (data_replay,
		// flags, archived, transferredBytes), so both paths end with the same events columns.
		db.execSQL("CREATE TABLE events (_id integer primary key, source_id integer, conf_id text, number text not null, display_name text, gc_from text, type integer, subtype integer, timestamp integer, date integer, mod_timestamp integer, process_timestamp integer, direction integer, state integer, pay integer, sync integer, dirty integer, priority integer, new integer, star integer, deleted integer, archived integer DEFAULT 0, error text, flags integer, size integer, transferredBytes integer, data_replay text, data1 text,data2 text,data3 text,data4 text,data5 text,data6 text,data7 text);");
		
		// The indexes cover the columns events are looked up or filtered by: number, source,
		// conference id, type, subtype and the dirty flag.
		db.execSQL("CREATE INDEX event_numer_idx ON events(number);");
		db.execSQL("CREATE INDEX event_source_idx ON events(source_id);");
		db.execSQL("CREATE INDEX event_conf_idx ON events(conf_id);");
		db.execSQL("CREATE INDEX event_type_idx ON events(type);");
		db.execSQL("CREATE INDEX event_subtype_idx ON events(subtype);");
		db.execSQL("CREATE INDEX event_dirty_idx ON events(dirty);");
		
			    
		db.execSQL("CREATE TABLE threads (_id integer primary key, th_number text not null, th_type integer, th_name text, th_archive integer, th_sync integer, th_data1 text,th_data2 text,th_data3 text,th_data4 text,th_data5 text,th_data6 text);");
			    
		// This is the same statement that the version 2 to 3 upgrade runs, so both paths create an
		// identical thread_params table.
		db.execSQL("CREATE TABLE thread_params (_id integer primary key, thread_id integer not null, mime_type integer not null, th_pa_data1 text, th_pa_data2 text, th_pa_data3 text,th_pa_data4 text,th_pa_data5 text,th_pa_data6 text,FOREIGN KEY(thread_id) REFERENCES threads(_id ));");
		
		// The composite index serves lookups by number and type together, with th_number as the
		// leading column.
		db.execSQL("CREATE INDEX thread_number_type_idx ON threads(th_number,th_type);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, String.format("DataProviderHelper - onUpgrade: %d -> %d", oldVersion, newVersion));
		// There are no braces, so this if controls only the following try. An upgrade from 1 to 3
		// runs both blocks, while an upgrade from 2 to 3 skips this one.
		if (oldVersion <= 1 && newVersion > 1) 
			try {
				// If the column already exists, SQLite throws an SQLException. The catch logs it,
				// so the upgrade goes on to the next step.
				db.execSQL("ALTER TABLE events ADD COLUMN data_replay text ");
			} catch (SQLException ex) {
				Log.e(TAG, "add column replay", ex);
			}
		
		// This step takes any database at version 2 or below up to the version 3 columns on both
		// events and threads.
		if (oldVersion <= 2 && newVersion > 2) {
			try {
				db.execSQL("ALTER TABLE events ADD COLUMN flags integer ");
			} catch (SQLException ex) {
				Log.e(TAG, "add column flags", ex);
			}
			try {
				db.execSQL("ALTER TABLE events ADD COLUMN archived integer DEFAULT 0 ");
			} catch (SQLException ex) {
				Log.e(TAG, "add column ARCHIVED", ex);
			}
			try {
				db.execSQL("ALTER TABLE events ADD COLUMN transferredBytes integer ");
			} catch (SQLException ex) {
				Log.e(TAG, "add column TRANSFERRED_BYTES", ex);
			}
			try {
				db.execSQL("ALTER TABLE threads ADD COLUMN th_sync integer ");
			} catch (SQLException ex) {
				Log.e(TAG, "add column TRANSFERRED_BYTES", ex);
			}
			
			try {
				db.execSQL("ALTER TABLE threads ADD COLUMN th_data3 text ");
			} catch (SQLException ex) {
				Log.e(TAG, "add column DATA3", ex);
			}
			try {
				db.execSQL("ALTER TABLE threads ADD COLUMN th_data4 text ");
			} catch (SQLException ex) {
				Log.e(TAG, "add column DATA4", ex);
			}
			try {
				db.execSQL("ALTER TABLE threads ADD COLUMN th_data5 text ");
			} catch (SQLException ex) {
				Log.e(TAG, "add column DATA5", ex);
			}
			try {
				db.execSQL("ALTER TABLE threads ADD COLUMN th_data6 text ");
			} catch (SQLException ex) {
				Log.e(TAG, "add column DATA6", ex);
			}
			
			// There is no IF NOT EXISTS, so an existing thread_params table makes this throw. The
			// error is only logged.
			try {
				db.execSQL("CREATE TABLE thread_params (_id integer primary key, thread_id integer not null, mime_type integer not null, th_pa_data1 text, th_pa_data2 text, th_pa_data3 text,th_pa_data4 text,th_pa_data5 text,th_pa_data6 text,FOREIGN KEY(thread_id) REFERENCES threads(_id ));");
				} catch (SQLException ex) {
					Log.e(TAG, "execute DATABASE_CREATE_THREAD_PARAMS_TABLE", ex);
				}
			}

	}

	@Override
	public synchronized void close() {
		super.close();
	}
	
	/**
	 * The deletes go through the content provider URIs, not through this helper, and a null
	 * selection removes every row. Events are removed first, then threads, then thread parameters.
	 */
	public static void clearData(Context context) {
		context.getContentResolver().delete(EventsColumns.eventsUri, null, null);
		context.getContentResolver().delete(ThreadsContract.threadsUri, null, null);
		context.getContentResolver().delete(ThreadParamsContract.threadParamsUri, null, null);
	}


}
