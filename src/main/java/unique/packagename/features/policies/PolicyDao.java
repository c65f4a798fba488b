/*
 * Maps Policy objects to rows of the SQLite table "policies" and back, with the pair (identify,
 * type) acting as the key. toContentValues flattens every field: enums become ordinals, booleans
 * become 0 or 1, and muteDate becomes epoch milliseconds. loadPolicy reverses the mapping on a
 * fresh Policy. When no row exists, it returns that Policy with its defaults and wasWritten still
 * false, so the next save() inserts.
 */
package unique.packagename.features.policies;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.jalvatra.log.Logger;

import java.util.Date;

import unique.packagename.AppDatabase;
import unique.packagename.settings.preference.PopupNotificationPreference;
import unique.packagename.settings.preference.VibrationPreference;

public final class PolicyDao implements PolicyRepository {
    /**
     * The database handle is taken from AppDatabase once per DAO instance, and Policy.save creates
     * a new DAO on every call.
     */
    private final SQLiteDatabase database = AppDatabase.getDatabase();


    @Override
    public void insert(final Policy policy) {
        // No check for an existing row is made here; Policy.save relies on wasWritten to call
        // insert only once.
        database.insert("policies", null, toContentValues(policy));
    }

    @Override
    public void update(final Policy policy) {
        final String whereClause = buildWhereClause(policy.identify, policy.type);
        // When no row matches, zero rows change and nothing is reported back.
        database.update("policies", (toContentValues(policy)), whereClause, null);
    }

    private static ContentValues toContentValues(final Policy policy) {
        final ContentValues values = new ContentValues();
        values.put("identify", policy.identify);
        values.put("type", policy.type);
        values.put("enable_customNotification", policy.enableCustomNotification);
        values.put("message_ringtone", policy.messageRingtone);
        // Enums are stored by ordinal, so reordering the constants of the preference enums changes
        // the meaning of rows already stored.
        values.put("message_vibrate", policy.messageVibrateType.ordinal());
        values.put("message_popup_notification", policy.messagePopupNotificationType.ordinal());
        values.put("message_light_hex_text", policy.messageLightColorHexString);
        values.put("call_ringtone", policy.callRingtone);
        values.put("call_vibrate", policy.callVibrateType.ordinal());
        values.put("save_incoming_media", policy.saveIncomingMedia ? 1 : 0);
        values.put("mute", policy.muteDate.getTime());
        // The mute period is normalised with fallback 1 before writing, so an out-of-range value
        // such as 7 is stored as 1.
        values.put("mute_period", Policy.validateMutePeriodOrDefault(policy.muteDatePeriod));
        // Calling shouldShowNotifications has a side effect: when the mute deadline has passed, it
        // resets muteDate to -1 on the Policy before "mute" was read above, so the stored row
        // keeps the old deadline but shows notifications.
        values.put("show_notifications", policy.shouldShowNotifications() ? 1 : 0);
        values.put("background_image", policy.getBackgroundImage());
        return values;
    }

    public Policy fetchPolicy(Policy.FetchValues values) {
        return loadPolicy(values.identify, values.type);
    }

    @Override
    public Policy loadPolicy(String identify, int type) {
        final String whereClause = buildWhereClause(identify, type);
        // A distinct query over all columns; only the first row of the result is read.
        final Cursor cursor = database.query(true, "policies", null, whereClause, null, null, null, null, null);
        // The Policy is created before the cursor is checked, so the caller always receives an
        // object, filled with defaults when no row exists.
        final Policy policy = new Policy(identify, type);
        try {
            if (cursor.moveToFirst()) {
                policy.enableCustomNotification = cursor.getInt(cursor.getColumnIndex("enable_customNotification")) > 0;
                policy.messageRingtone = cursor.getString(cursor.getColumnIndex("message_ringtone"));
                policy.messageVibrateType = VibrationPreference.fromIndex(cursor.getInt(cursor.getColumnIndex("message_vibrate")));
                policy.messagePopupNotificationType = PopupNotificationPreference.fromIndex(cursor.getInt(cursor.getColumnIndex("message_popup_notification")));
                policy.messageLightColorHexString = cursor.getString(cursor.getColumnIndex("message_light_hex_text"));
                policy.callRingtone = cursor.getString(cursor.getColumnIndex("call_ringtone"));
                policy.callVibrateType = VibrationPreference.fromIndex(cursor.getInt(cursor.getColumnIndex("call_vibrate")));
                policy.saveIncomingMedia = cursor.getInt(cursor.getColumnIndex("save_incoming_media")) > 0;
                long muteDate = cursor.getLong(cursor.getColumnIndex("mute"));
                policy.muteDate = new Date(muteDate);
                // Reading normalises with fallback 0, while writing uses fallback 1.
                policy.muteDatePeriod = Policy.validateMutePeriod(cursor.getInt(cursor.getColumnIndex("mute_period")));
                // Only an exact 1 counts as true here, while the other boolean columns accept any
                // value above 0.
                policy.showNotifications = cursor.getInt(cursor.getColumnIndex("show_notifications")) == 1;
                final String backgroundImage = cursor.getString(cursor.getColumnIndex("background_image"));
                Logger.debug();
                policy.backgroundImage = backgroundImage;
                policy.wasWritten = true;
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup or enum conversion
            // throws.
            cursor.close();
        }
        return policy;
    }

    private static String buildWhereClause(String identify, int type) {
        // The identify value is quoted and escaped, and a null identify becomes the text "null".
        // Example: identify "ab'c" with type 2 gives identify='ab''c' AND type=2.
        String where = "identify=" + DatabaseUtils.sqlEscapeString(String.valueOf(identify));
        where += " AND type=" + type;
        return where;
    }

}
