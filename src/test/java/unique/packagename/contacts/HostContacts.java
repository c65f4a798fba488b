package unique.packagename.contacts;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.TelephoneType;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

import unique.packagename.contacts.sync.ContactsSyncService;

/**
 * The device's part: the phone's contacts store (ContactsContract), which Robolectric lacks. Raw
 * contacts and their data rows in an in-memory SQLite database; contacts, data, phones, phone
 * lookup and raw contact entities are views over them, as the system's contacts provider serves
 * them. A raw contact is its own contact until an aggregation exception keeps two together.
 */
public class HostContacts extends ContentProvider {

	private static final String CONTACT_NAME = "(SELECT r2.display_name FROM raw_contacts r2 WHERE r2.contact_id = r.contact_id"
			+ " AND r2.display_name IS NOT NULL ORDER BY r2._id LIMIT 1)";

	/** A status update belongs to the contact whose IM row of the same handle it names. */
	private static final String STATUS_OF_CONTACT = "status_updates s JOIN data d5 ON d5.data1 = s.im_handle"
			+ " AND d5.mimetype = '" + ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE + "'"
			+ " JOIN raw_contacts r5 ON d5.raw_contact_id = r5._id WHERE r5.contact_id = r.contact_id LIMIT 1";

	private SQLiteDatabase db;

	/** Registers the store as the contacts authority and returns it. */
	public static HostContacts install() {
		return Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
	}

	/**
	 * The system's part of ContentResolver.requestSync: binds the app's sync adapter service and
	 * starts a sync on it, as the system uid that the adapter checks.
	 */
	public static void startSync(Account account, String authority, Bundle extras) throws RemoteException {
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.setupService(ContactsSyncService.class)
				.onBind(new Intent("android.content.SyncAdapter")));
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		try {
			adapter.startSync(new ISyncContext.Stub() {
				@Override
				public void sendHeartbeat() {
				}

				@Override
				public void onFinished(SyncResult result) {
				}
			}, authority, account, extras);
		} finally {
			ShadowBinder.setCallingUid(Process.myUid());
		}
	}

	/** A phone contact as the user keeps it: a raw contact of a local account with name and number. */
	public long addPhoneContact(String name, String number) {
		ContentValues raw = new ContentValues();
		raw.put("account_name", "phone");
		raw.put("account_type", "local");
		long rawId = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, raw));
		ContentValues values = new ContentValues();
		values.put("raw_contact_id", rawId);
		values.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
		values.put("data1", name);
		insert(ContactsContract.Data.CONTENT_URI, values);
		values.clear();
		values.put("raw_contact_id", rawId);
		values.put("mimetype", Phone.CONTENT_ITEM_TYPE);
		values.put("data1", number);
		values.put("data2", Phone.TYPE_MOBILE);
		insert(ContactsContract.Data.CONTENT_URI, values);
		return contactIdOf(rawId);
	}

	public long contactIdOf(long rawId) {
		try (Cursor c = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id=?", new String[]{String.valueOf(rawId)})) {
			return c.moveToFirst() ? c.getLong(0) : -1;
		}
	}

	/** Rows of the given mime type of an account type, as {raw contact id, data1, label (data3)}. */
	public Cursor rows(String accountType, String mimeType) {
		return db.rawQuery("SELECT raw_contact_id, data1, data3, contact_id FROM data_v WHERE account_type=? AND mimetype=?",
				new String[]{accountType, mimeType});
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " account_name TEXT, account_type TEXT, sourceid TEXT, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT,"
				+ " deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, dirty INTEGER DEFAULT 0, version INTEGER DEFAULT 1,"
				+ " display_name TEXT)");
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, is_primary INTEGER DEFAULT 0,"
				+ " is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0");
		for (int i = 1; i <= 15; i++) {
			data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
		}
		for (int i = 1; i <= 4; i++) {
			data.append(", data_sync").append(i).append(" TEXT");
		}
		db.execSQL(data.append(")").toString());
		db.execSQL("CREATE TABLE status_updates (im_handle TEXT PRIMARY KEY, protocol INTEGER, custom_protocol TEXT,"
				+ " im_account TEXT, mode INTEGER, status TEXT, status_ts INTEGER)");
		db.execSQL("CREATE VIEW status_v AS SELECT im_handle, protocol, custom_protocol, im_account, mode AS presence,"
				+ " mode, status, status_ts FROM status_updates");
		String contactColumns = CONTACT_NAME + " AS display_name, " + CONTACT_NAME + " AS sort_key, "
				+ CONTACT_NAME + " AS sort_key_alt, CAST(r.contact_id AS TEXT) AS lookup,"
				+ " CAST((SELECT MAX(r3.starred) FROM raw_contacts r3 WHERE r3.contact_id = r.contact_id) AS INTEGER) AS starred,"
				+ " NULL AS photo_thumb_uri, NULL AS photo_uri, NULL AS photo_id, 1 AS in_visible_group,"
				+ " (SELECT s.mode FROM " + STATUS_OF_CONTACT + ") AS contact_presence,"
				+ " (SELECT s.status FROM " + STATUS_OF_CONTACT + ") AS contact_status,"
				+ " (SELECT s.status_ts FROM " + STATUS_OF_CONTACT + ") AS contact_status_ts, 0 AS times_contacted,";
		db.execSQL("CREATE VIEW contacts_v AS SELECT r.contact_id AS _id, " + contactColumns
				+ " EXISTS (SELECT 1 FROM data d JOIN raw_contacts r4 ON d.raw_contact_id = r4._id WHERE r4.contact_id = r.contact_id"
				+ " AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
				+ " FROM raw_contacts r GROUP BY r.contact_id");
		db.execSQL("CREATE VIEW data_v AS SELECT d.*, d._id AS data_id, r.contact_id AS contact_id, r.account_name AS account_name,"
				+ " r.account_type AS account_type, r.sourceid AS sourceid, r.deleted AS deleted, " + contactColumns
				+ " d.data4 AS normalized_number, 1 AS has_phone_number FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id");
		db.execSQL("CREATE VIEW entities_v AS SELECT r.*, r._id AS raw_contact_id, d._id AS data_id, d.mimetype AS mimetype,"
				+ " d.is_primary AS is_primary, d.is_super_primary AS is_super_primary, d.data1 AS data1, d.data2 AS data2,"
				+ " d.data3 AS data3, d.data4 AS data4, d.data5 AS data5, d.data6 AS data6, d.data7 AS data7, d.data8 AS data8,"
				+ " d.data9 AS data9, d.data10 AS data10, d.data11 AS data11, d.data12 AS data12, d.data13 AS data13,"
				+ " d.data14 AS data14, d.data15 AS data15, d.data_sync1 AS data_sync1, d.data_sync2 AS data_sync2,"
				+ " d.data_sync3 AS data_sync3, d.data_sync4 AS data_sync4"
				+ " FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id = r._id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String first = path.isEmpty() ? "" : path.get(0);
		String last = path.size() > 1 ? path.get(path.size() - 1) : null;
		if ("contacts".equals(first)) {
			builder.setTables("contacts_v");
			if (path.size() == 2) {
				builder.appendWhere("_id=" + Long.parseLong(last));
			} else if (path.size() == 3 && "filter".equals(path.get(1))) {
				builder.appendWhere("display_name LIKE ");
				builder.appendWhereEscapeString("%" + last + "%");
			} else if (path.size() >= 3 && "lookup".equals(path.get(1))) {
				builder.appendWhere("lookup=");
				builder.appendWhereEscapeString(path.get(2));
			}
			accountOf(uri, builder, "_id IN (SELECT contact_id FROM raw_contacts WHERE ");
		} else if ("data".equals(first)) {
			builder.setTables("data_v");
			if (path.size() > 1 && "phones".equals(path.get(1))) {
				builder.appendWhere("mimetype='" + Phone.CONTENT_ITEM_TYPE + "'");
				if (path.size() == 3) {
					builder.appendWhere(" AND _id=" + Long.parseLong(last));
				} else if (path.size() == 4) {
					builder.appendWhere(" AND (display_name LIKE ");
					builder.appendWhereEscapeString("%" + last + "%");
					builder.appendWhere(" OR data1 LIKE ");
					builder.appendWhereEscapeString("%" + last + "%");
					builder.appendWhere(")");
				}
			} else if (path.size() == 2) {
				builder.appendWhere("_id=" + Long.parseLong(last));
			}
			accountOf(uri, builder, "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE ");
		} else if ("raw_contact_entities".equals(first)) {
			builder.setTables("entities_v");
			accountOf(uri, builder, "_id IN (SELECT _id FROM raw_contacts WHERE ");
		} else if ("raw_contacts".equals(first)) {
			builder.setTables("raw_contacts");
			if (path.size() == 2) {
				builder.appendWhere("_id=" + Long.parseLong(last));
			}
			accountOf(uri, builder, "_id IN (SELECT _id FROM raw_contacts WHERE ");
		} else if ("status_updates".equals(first)) {
			builder.setTables("status_v");
		} else if ("phone_lookup".equals(first)) {
			// A number matches when one number's digits end with the other's (the system compares
			// the last digits).
			String digits = last.replaceAll("[^0-9]", "");
			builder.setTables("(SELECT contact_id AS _id, lookup, display_name, starred, photo_thumb_uri, photo_uri,"
					+ " data1 AS number, data2 AS type, data3 AS label, data1 AS normalized_number,"
					+ " REPLACE(REPLACE(REPLACE(REPLACE(data1, '+', ''), ' ', ''), '-', ''), '(', '') AS digits"
					+ " FROM data_v WHERE mimetype='" + Phone.CONTENT_ITEM_TYPE + "')");
			if (digits.isEmpty()) {
				builder.appendWhere("0");
			} else {
				builder.appendWhere("(digits LIKE ");
				builder.appendWhereEscapeString("%" + digits);
				builder.appendWhere(" OR ");
				builder.appendWhereEscapeString(digits);
				builder.appendWhere(" LIKE '%' || digits)");
			}
		} else {
			return null;
		}
		if (sortOrder != null) {
			sortOrder = sortOrder.replace("COLLATE LOCALIZED", "");
		}
		Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return cursor;
	}

	private static void accountOf(Uri uri, SQLiteQueryBuilder builder, String prefix) {
		String type = uri.getQueryParameter("account_type");
		if (type != null) {
			if (builder.getTables() != null && hasWhere(builder)) {
				builder.appendWhere(" AND ");
			}
			builder.appendWhere(prefix + "account_type=");
			builder.appendWhereEscapeString(type);
			builder.appendWhere(")");
		}
	}

	private static boolean hasWhere(SQLiteQueryBuilder builder) {
		return builder.buildQuery(null, null, null, null, null, null).contains(" WHERE ");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<String> path = uri.getPathSegments();
		String table = path.get(0);
		if ("raw_contacts".equals(table)) {
			long id = db.insertOrThrow("raw_contacts", null, values);
			db.execSQL("UPDATE raw_contacts SET contact_id=_id WHERE _id=" + id);
			notifyChange();
			return ContentUris.withAppendedId(uri, id);
		}
		if ("data".equals(table)) {
			if (values.getAsString("mimetype") == null) {
				throw new IllegalArgumentException("mimetype is required");
			}
			long id = db.insertOrThrow("data", null, values);
			if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
				db.execSQL("UPDATE raw_contacts SET display_name=? WHERE _id=?",
						new Object[]{values.getAsString("data1"), values.getAsLong("raw_contact_id")});
			}
			notifyChange();
			return ContentUris.withAppendedId(uri, id);
		}
		if ("status_updates".equals(table)) {
			// A new update of a handle replaces its last one; presence and status not given stay.
			ContentValues row = new ContentValues(values);
			if (row.containsKey("presence")) {
				row.put("mode", row.getAsInteger("presence"));
				row.remove("presence");
			}
			if (db.update("status_updates", row, "im_handle=?", new String[]{row.getAsString("im_handle")}) == 0) {
				db.insertOrThrow("status_updates", null, row);
			}
			notifyChange();
			return uri;
		}
		// the rest is taken and not kept
		return ContentUris.withAppendedId(uri, 0);
	}

	/** contacts/as_vcard/<lookup>: the contact's vCard (name, phones), as the system writes it. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		List<String> path = uri.getPathSegments();
		if (path.size() != 3 || !"as_vcard".equals(path.get(1))) {
			throw new FileNotFoundException(uri.toString());
		}
		VCard card = new VCard();
		try (Cursor c = db.rawQuery("SELECT mimetype, data1 FROM data_v WHERE lookup=?", new String[]{path.get(2)})) {
			while (c.moveToNext()) {
				if (StructuredName.CONTENT_ITEM_TYPE.equals(c.getString(0))) {
					card.setFormattedName(c.getString(1));
				} else if (Phone.CONTENT_ITEM_TYPE.equals(c.getString(0))) {
					card.addTelephoneNumber(c.getString(1), TelephoneType.CELL);
				}
			}
		}
		try {
			File file = File.createTempFile("contact", ".vcf");
			file.deleteOnExit();
			Ezvcard.write(card).go(file);
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> path = uri.getPathSegments();
		String table = path.get(0);
		if (!"raw_contacts".equals(table) && !"data".equals(table)) {
			return 0;
		}
		String where = path.size() == 2 ? "_id=" + Long.parseLong(path.get(1)) : selection;
		String[] args = path.size() == 2 ? null : selectionArgs;
		if ("raw_contacts".equals(table)) {
			try (Cursor c = db.query("raw_contacts", new String[]{"_id"}, where, args, null, null, null)) {
				while (c.moveToNext()) {
					db.delete("data", "raw_contact_id=" + c.getLong(0), null);
				}
			}
		}
		int count = db.delete(table, where, args);
		notifyChange();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> path = uri.getPathSegments();
		String table = path.get(0);
		if ("aggregation_exceptions".equals(table)) {
			if (values.getAsInteger("type") == ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER) {
				db.execSQL("UPDATE raw_contacts SET contact_id=(SELECT contact_id FROM raw_contacts WHERE _id=?) WHERE _id=?",
						new Object[]{values.getAsLong("raw_contact_id1"), values.getAsLong("raw_contact_id2")});
				notifyChange();
			}
			return 1;
		}
		String where = selection;
		String[] args = selectionArgs;
		if ("data".equals(table) && path.size() > 1) {
			where = "_id=" + Long.parseLong(path.get(path.size() - 1));
			args = null;
		} else if ("raw_contacts".equals(table) && path.size() == 2) {
			where = "_id=" + Long.parseLong(path.get(1));
			args = null;
		} else if ("contacts".equals(table) && path.size() == 2) {
			table = "raw_contacts";
			where = "contact_id=" + Long.parseLong(path.get(1));
			args = null;
		} else if ("contacts".equals(table)) {
			// As the system does: the selection picks contacts, the update goes to their raw contacts.
			table = "raw_contacts";
			where = "contact_id IN (SELECT _id FROM contacts_v" + (selection == null ? "" : " WHERE " + selection) + ")";
		} else if (!"raw_contacts".equals(table) && !"data".equals(table)) {
			return 0;
		}
		int count = db.update(table, values, where, args);
		notifyChange();
		return count;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
	}
}
