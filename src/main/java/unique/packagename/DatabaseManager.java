package unique.packagename;

import android.database.sqlite.SQLiteDatabase;

/**
 * The app's own SQLite database (VippieDatabase: groups, members, numbers, avatars, policies)
 * under the name its callers use. Null until VippieApplication has opened it.
 */
public final class DatabaseManager {

    private DatabaseManager() {
    }

    public static SQLiteDatabase getDatabase() {
        return VippieDatabase.getDatabase();
    }
}
