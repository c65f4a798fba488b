/*
 * SQLite helper for the app database "data" at schema version 21, holding group chats, members,
 * numbers, avatars and notification policies. open creates one shared writable database that the
 * static methods reuse until closeDatabase drops it, and getDatabase returns null before a
 * successful open. Upgrades from version 10 or later apply each missing step in order. Older
 * versions, or a failing step, drop the five tables and rebuild them with createTables, losing
 * their rows.
 */
package unique.packagename;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvatra.log.Logger;

public final class VippieDatabase extends SQLiteOpenHelper {
  private static SQLiteDatabase database;

  private VippieDatabase(Context context) {
    // Raising this version triggers onUpgrade. A new schema step needs both a guarded block there
    // and the same change in createTables.
    super(context, "data", null, 21);
  }

  @Override
  public final void onCreate(SQLiteDatabase database) {
    createTables(database);
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    String.format("VippieDatabase - onUpgrade: %d -> %d", oldVersion, newVersion);
    Logger.info();
    boolean refreshDb = false;
    // Below version 10 no steps exist, so the tables are rebuilt instead.
    if (oldVersion >= 10) {
      try {
        db.beginTransaction();
        Logger.debug();
        // Each guard runs its step when the upgrade crosses that version. For example, 15 to 21
        // skips this block, then adds the admin column, the policies table and the two photo
        // columns.
        if (oldVersion <= 13 && newVersion > 13) {
          Logger.verbose();
          db.execSQL("CREATE TABLE group_chat_groups (chat_id integer not null, subject text, owner text, date date text,status integer);");

          db.execSQL("CREATE TABLE group_chat_members (chat_id integer not null, login text, name text, date date text, status integer);");
        }

        if (oldVersion <= 16 && newVersion > 16) {
          Logger.verbose();
          String addFieldQuery = "ALTER TABLE group_chat_members ADD COLUMN admin integer";
          db.execSQL(addFieldQuery);
        }
		if (oldVersion <= 19 && newVersion > 19) {
			Logger.verbose();
			db.execSQL("CREATE TABLE policies (identify text not null, type integer, enable_customNotification integer default 0, message_ringtone text, message_vibrate integer, message_popup_notification integer, message_light_hex_text text not null default '', call_ringtone text, call_vibrate integer, save_incoming_media integer default 0, mute integer, show_notifications integer, background_image text, mute_period text);");

			db.execSQL("CREATE INDEX indetify_typee ON policies (identify, type) ");
		}
		if (oldVersion <= 20 && newVersion > 20) {
			Logger.verbose();
			db.execSQL("ALTER TABLE group_chat_groups ADD COLUMN photo_timestamp integer");
			db.execSQL("ALTER TABLE group_chat_groups ADD COLUMN photo_exist integer");
		}
        db.setTransactionSuccessful();
        Logger.info();
      } catch (Exception e) {
        Logger.error();
        // a failed migration falls back to recreating all tables
        refreshDb = true;
        // end the inner transaction cleanly so the enclosing upgrade transaction still commits
        db.setTransactionSuccessful();
      } finally {
        // Ends the transaction begun above on both the success and the failure path.
        if (db.inTransaction()) {
          db.endTransaction();
        }
      }
    } else {
      refreshDb = true;
    }
    // Drops use IF EXISTS because a failed upgrade may stop before some tables exist; createTables
    // then builds the version 21 schema.
    if (refreshDb) {
      Logger.debug();
      db.execSQL("DROP TABLE IF EXISTS group_chat_groups");
      db.execSQL("DROP TABLE IF EXISTS group_chat_members");
      db.execSQL("DROP TABLE IF EXISTS vippie_numbers");
      db.execSQL("DROP TABLE IF EXISTS vippie_avatars");
      db.execSQL("DROP TABLE IF EXISTS policies");
      createTables(db);
    }
  }

  public static void open(Context context) {
    // Opens only once. A failure is logged and leaves database null, so a later call tries again.
    if (database == null) {
      try {
        database = new VippieDatabase(context).getWritableDatabase();
      } catch (Exception e) {
        e.printStackTrace();
        Logger.error();
      }
    }
  }

  public static SQLiteDatabase getDatabase() {
    return database;
  }

  public static void clearTables() {
    if (database != null) {
      SQLiteDatabase db = database;
      // Removes every row while keeping the schema; does nothing before open.
      db.execSQL("DELETE FROM group_chat_groups");
      db.execSQL("DELETE FROM group_chat_members");
      db.execSQL("DELETE FROM vippie_numbers");
      db.execSQL("DELETE FROM vippie_avatars");
      db.execSQL("DELETE FROM policies");
    }
  }

  public static void closeDatabase() {
    if (database != null) {
      database.close();
      // Clearing the field lets a later open reopen the database.
      database = null;
    }
  }

  private static void createTables(SQLiteDatabase db) {
    // Must match the result of all upgrade steps combined, since fresh installs skip onUpgrade.
    db.execSQL("CREATE TABLE group_chat_groups (chat_id integer not null, subject text, owner text, date date text,status integer,photo_timestamp integer,photo_exist integer);");
    db.execSQL("CREATE TABLE group_chat_members (chat_id integer not null, login text, name text, date date text, status integer, admin integer);");
    db.execSQL("CREATE TABLE vippie_numbers (id integer primary key autoincrement, phone_number text not null, vippie_number text not null, vippie_mark integer, vippie_id integer, vippie_os text);");
    db.execSQL("CREATE TABLE vippie_avatars (id integer primary key autoincrement, vippie_login text not null, avatar_last_change text not null, avatar_thumbnail_fialename text, avatar_filename text, downloaded text);");
    db.execSQL("CREATE TABLE policies (identify text not null, type integer, enable_customNotification integer default 0, message_ringtone text, message_vibrate integer, message_popup_notification integer, message_light_hex_text text not null default '', call_ringtone text, call_vibrate integer, save_incoming_media integer default 0, mute integer, show_notifications integer, background_image text, mute_period text);");
    db.execSQL("CREATE INDEX indetify_typee ON policies (identify, type) ");
  }
}
