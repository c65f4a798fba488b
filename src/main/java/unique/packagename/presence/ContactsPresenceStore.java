/*
 * Mirrors presence for remote logins into the Android contacts provider and refreshes contact
 * photos from the server. With a contact id, a read goes to the contact row; without one, it goes
 * to StatusUpdates by IM handle, and the provider mode is mapped back to a SIP status code.
 * setPresences turns each entry into a StatusUpdates row for the raw contact whose SYNC1 equals
 * the login and bulk-inserts the rows on a StatusUpdateInserter thread. It then finds contacts
 * whose stored avatar is older than the server's and downloads their photos in batches. The
 * photo-data pass runs before the raw-contact pass and removes the logins it handled from the
 * caller's map.
 */
package unique.packagename.presence;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.StatusUpdates;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jalvatra.contacts.ContactForSync;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.contacts.provider.ContactOperations;
import unique.packagename.contacts.sync.ContactBatch;
import unique.packagename.features.avatar.AvatarAction;
import unique.packagename.features.profile.ProfileEditor;
import unique.packagename.features.profile.UserProfileManager;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;
import unique.packagename.http.StreamHttpActionTask;
import unique.packagename.sip.PresenceInfo;

public class ContactsPresenceStore implements PresenceStore {
    final Context context;
    private final String protocolName;

    static final String logTag = ContactsPresenceStore.class.getSimpleName();

    public ContactsPresenceStore(Context ctx) {
        this.context = ctx;
        // Written as CUSTOM_PROTOCOL on every status row built here.
        protocolName = "VoipApp";
    }

    @Override
    public final PresenceInfo getPresence(String handle, long contactId) {
        PresenceInfo result;
        // A contactId of zero or below means no contact is known, so the lookup falls back to the
        // IM handle; buildStatusValues passes -1 for this.
        if (contactId <= 0) {
            result = queryStatusUpdatePresence(handle);
        } else {
            result = queryContactPresence(contactId, handle);
        }
        return result;
    }

    /**
     * Reads the aggregate presence columns of one contact. Only the first row counts, and a
     * missing contact or a null cursor yields unknownPresence. The cursor is closed in finally
     * even if parsing the handle throws.
     */
    private PresenceInfo queryContactPresence(long contactId, String handle) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        String[] projection = {ContactsContract.Contacts.CONTACT_PRESENCE, ContactsContract.Contacts.CONTACT_STATUS, ContactsContract.Contacts.CONTACT_STATUS_TIMESTAMP};
        Cursor c = context.getContentResolver().query(contactUri, projection, null, null, null);
        try {
            PresenceInfo retval;
            if (c != null && c.moveToFirst()) {
                int mode = c.getInt(0);
                String presenceText = c.getString(1);
                long presenceChange = c.getLong(2);
                retval = new PresenceInfo(SipUri.parse(handle), toSipMode(mode), presenceText, presenceChange);
            } else {
                retval = PresenceManager.unknownPresence;
            }
            return retval;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Matches StatusUpdates rows whose IM_HANDLE equals the handle, which is the value
     * buildStatusValues writes. When several rows match, only the first in provider order is used.
     */
    private PresenceInfo queryStatusUpdatePresence(String handle) {
        String[] projection = {ContactsContract.StatusUpdates.PRESENCE, ContactsContract.StatusUpdates.STATUS, ContactsContract.StatusUpdates.STATUS_TIMESTAMP};
        String selection = ContactsContract.StatusUpdates.IM_HANDLE + " = ?";
        String[] selectArgs = new String[]{handle};
        Cursor c = context.getContentResolver().query(ContactsContract.StatusUpdates.CONTENT_URI, projection, selection, selectArgs, null);
        try {
            PresenceInfo presenceInfo;
            if (c != null && c.moveToFirst()) {
                int mode = c.getInt(0);
                String presenceText = c.getString(1);
                long presenceChange = c.getLong(2);
                presenceInfo = new PresenceInfo(SipUri.parse(handle), toSipMode(mode), presenceText, presenceChange);
            } else {
                presenceInfo = PresenceManager.unknownPresence;
            }
            return presenceInfo;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public final void setPresences(Map<String, ? extends PresenceInfo> presenceData) {
        ArrayList<ContentValues> statusUpdates = new ArrayList<>();
        for (Map.Entry<String, ? extends PresenceInfo> entry : presenceData.entrySet()) {
            ContentValues values = buildStatusValues(entry.getKey(), entry.getValue());
            // An empty ContentValues means no raw contact carries this login in SYNC1, so there is
            // nothing to attach a status row to.
            if (values.size() > 0) {
                statusUpdates.add(values);
            }
        }
        ContentValues[] statusUpdateArray = statusUpdates.toArray(new ContentValues[statusUpdates.size()]);
        // The insert runs on its own thread and is skipped when there is no account or no row to
        // write.
        if (AccountAuthenticator.hasAccount(context) && statusUpdateArray.length > 0) {
            new StatusUpdateInserter(this, statusUpdateArray).start();
        }
        Account account = AccountAuthenticator.getAccount(context);
        // Order matters here. findPhotoDataToSync removes from presenceData every login that
        // already has a photo data row. The raw-contact pass that follows therefore sees only
        // logins without one, and no login is downloaded twice.
        ArrayList<ContactForSync> contactDataToSync = findPhotoDataToSync(presenceData, account);
        ArrayList<ContactForSync> r = findRawContactsToSync(presenceData, account);
        if (!r.isEmpty()) {
            // The flag chooses addPhoto for these entries; the photo-data entries use
            // addPhotoWithUris, which also receives the existing data row URI.
            downloadPhotos(account, r, true);
        }
        if (!contactDataToSync.isEmpty()) {
            downloadPhotos(account, contactDataToSync, false);
        }
    }

    /**
     * Collects raw contacts of the app account whose SYNC1 login has a server avatar timestamp
     * above zero. Each ContactForSync gets the login, that timestamp, and the raw contact _ID in
     * lastModified, which downloadPhotos passes to ContactOperations.forRawContact.
     */
    @NonNull
    private ArrayList<ContactForSync> findRawContactsToSync(Map<String, ? extends PresenceInfo> presenceData, Account account) {
        Uri rawcontact = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
                .appendQueryParameter(android.provider.ContactsContract.RawContacts.ACCOUNT_TYPE, account.type).build();
        ArrayList<ContactForSync> r = new ArrayList<>();
        List<String> rawContactLogins = new ArrayList<>();
        for (Map.Entry<String, ? extends PresenceInfo> pi : presenceData.entrySet()) {
            if (pi.getValue().avatarLastChange > 0) {
                rawContactLogins.add(pi.getKey());
            }
        }
        // Logins are quote-escaped and inlined as an SQL IN list. Example: logins a and b'c give
        // SYNC1 in ('a','b''c').
        String selection = ContactsContract.RawContacts.SYNC1 + " in ('" + TextUtils.join("','", escapeQuotes(rawContactLogins)) + "')";
        Cursor c = context.getContentResolver().query(rawcontact, new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.SYNC1}, selection, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                String login = c.getString(1);
                PresenceInfo presenceInfo = presenceData.get(login);
                // Guards against provider rows whose SYNC1 has no entry in the map.
                if (presenceInfo != null) {
                    ContactForSync contactForSync = new ContactForSync();
                    contactForSync.login = login;
                    contactForSync.avatarTimestamp = presenceInfo.avatarLastChange;
                    contactForSync.lastModified = c.getLong(0);
                    r.add(contactForSync);
                }
            }
            c.close();
        }
        return r;
    }

    /**
     * Reads the app account's photo data rows whose SYNC1 is one of the logins; SYNC2 is compared
     * with the server's avatar timestamp.
     */
    @NonNull
    private ArrayList<ContactForSync> findPhotoDataToSync(Map<String, ? extends PresenceInfo> presenceData, Account account) {
        Uri data = ContactsContract.Data.CONTENT_URI.buildUpon()
                .appendQueryParameter("account_name", account.name)
                .appendQueryParameter("account_type", account.type).build();
        ArrayList<ContactForSync> contactDataToSync = new ArrayList<>();
        String contactCheck = ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                + "' AND " + ContactsContract.Data.SYNC1 + " in ('" + TextUtils.join("','", escapeQuotes(presenceData.keySet())) + "')";
        Cursor c = context.getContentResolver().query(data, new String[]{ContactsContract.Data.SYNC1, ContactsContract.Data.SYNC2, ContactsContract.Data.CONTACT_ID, ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data._ID},
                contactCheck, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                String login = c.getString(0);
                PresenceInfo presenceInfo = presenceData.get(login);
                if (presenceInfo != null) {
                    // Only photos older than the server's avatar are queued. Example: SYNC2 100
                    // with avatarLastChange 250 queues a download; 250 and 250 do not, but the
                    // login is still removed below.
                    if (c.getLong(1) < presenceInfo.avatarLastChange) {
                        ContactForSync contactForSync = new ContactForSync();
                        contactForSync.login = login;
                        contactForSync.contactId = c.getLong(2);
                        contactForSync.avatarTimestamp = presenceInfo.avatarLastChange;
                        contactForSync.lastModified = c.getLong(3);
                        // avatarPath and notes both get the data row URI built from its _ID; here
                        // lastModified holds the RAW_CONTACT_ID.
                        contactForSync.avatarPath = ContentUris.withAppendedId(
                                ContactsContract.Data.CONTENT_URI,
                                c.getInt(4)).toString();
                        contactForSync.notes = ContentUris.withAppendedId(
                                ContactsContract.Data.CONTENT_URI,
                                c.getInt(4)).toString();

                        contactDataToSync.add(contactForSync);
                    }
                    // Removes the login from the caller's map whether or not a download was
                    // queued, which keeps it out of the raw-contact pass. The map passed to
                    // setPresences must therefore be mutable.
                    presenceData.remove(login);
                }
            }
            c.close();
        }
        return contactDataToSync;
    }

    // doubles single quotes so the values can sit inside a quoted SQL literal
    private static List<String> escapeQuotes(Collection<String> values) {
        List<String> escaped = new ArrayList<>(values.size());
        for (String value : values) {
            // Null values pass through unchanged. Example: a'b becomes a''b.
            escaped.add(value == null ? null : value.replace("'", "''"));
        }
        return escaped;
    }

    /**
     * Each avatar is fetched with a synchronous HTTP call, so the calling thread blocks once for
     * every contact in the list.
     */
    private void downloadPhotos(Account account, List<ContactForSync> contactDataToSync, boolean raw) {
        StreamHttpActionTask downloadJobRefresher = new StreamHttpActionTask(context);
        ContactBatch contactBatch = new ContactBatch(context, context.getContentResolver());
        ProfileEditor profileEditor = UserProfileManager.getInstance().edit();
        for (ContactForSync contactForSync : contactDataToSync) {
            new StringBuilder("Download photo for sync:").append(contactForSync.login);
            AvatarAction avatarAction = new AvatarAction(contactForSync.login, context);
            avatarAction.type = AvatarAction.TYPE.get;
            HttpActionResponse httpActionResponse = downloadJobRefresher.executeSync(new IHttpAction[]{avatarAction});
            ContactOperations operations = ContactOperations.forRawContact(contactForSync.lastModified, contactBatch);
            // A non-OK response writes nothing for that contact. An OK response with no data, or
            // with three bytes or fewer, stores a null photo with the new timestamp instead of
            // image bytes.
            if (HttpActionResponse.Status.OK.equals(httpActionResponse.getStatus())) {
                byte[] data = (byte[]) httpActionResponse.getData();
                if (data != null && data.length > 3) {
                    if (raw) {
                        operations.addPhoto(data, contactForSync.login, contactForSync.avatarTimestamp);
                    } else {
                        operations.addPhotoWithUris(Uri.parse(contactForSync.avatarPath), data, contactForSync.login, contactForSync.avatarTimestamp, contactForSync.contactId);
                    }
                    // When the login equals the account name, the photo is the user's own avatar,
                    // so the profile bitmap and timestamp are updated to match.
                    if (contactForSync.login.equals(account.name)) {
                        profileEditor.setAvatarBitmap(BitmapFactory.decodeByteArray(data, 0, data.length))
                                .setAvatarTimestamp(contactForSync.avatarTimestamp)
                                .commit();
                    }
                } else {
                    if (raw) {
                        operations.addPhoto(null, contactForSync.login, contactForSync.avatarTimestamp);
                    } else {
                        operations.addPhotoWithUris(Uri.parse(contactForSync.avatarPath), null, contactForSync.login, contactForSync.avatarTimestamp, contactForSync.contactId);
                    }
                    if (contactForSync.login.equals(account.name)) {
                        profileEditor.setAvatarBitmap((Bitmap) null)
                                .setAvatarTimestamp(contactForSync.avatarTimestamp)
                                .commit();
                    }
                }
            }
            // Flushes once more than four operations are queued, which keeps each batch small; the
            // call after the loop writes whatever remains.
            if (contactBatch.operations.size() > 4) {
                contactBatch.execute();
            }
        }
        contactBatch.execute();
    }

    /**
     * Builds one StatusUpdates row for the raw contact whose SYNC1 equals remoteLogin, or returns
     * empty values when there is none. Presence, text and timestamp are added only when the
     * PresenceInfo carries them. A status of 0, null text, and a timestamp of 0 or less are each
     * left out.
     */
    private ContentValues buildStatusValues(String remoteLogin, PresenceInfo pi) {
        ContentValues values = new ContentValues();
        Cursor c = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts.SYNC1}, ContactsContract.RawContacts.SYNC1 + " = ?", new String[]{remoteLogin}, null);
        try {
            if (c != null && c.moveToFirst()) {
                values.put(ContactsContract.StatusUpdates.IM_HANDLE, c.getString(0));
                values.put(ContactsContract.StatusUpdates.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM);
                values.put(ContactsContract.StatusUpdates.IM_ACCOUNT, AccountAuthenticator.getAccount(context).name);
                values.put(ContactsContract.StatusUpdates.CUSTOM_PROTOCOL, protocolName);
                if (pi.presenceStatus != 0) {
                    // SIP presence status to contacts-provider presence mode
                    int mode;
                    // Codes other than 2, 4 and 5 become OFFLINE. toSipMode maps OFFLINE back to
                    // 3, so code 3 survives a round trip.
                    switch (pi.presenceStatus) {
                        case 2:
                            mode = StatusUpdates.AVAILABLE;
                            break;
                        case 4:
                            mode = StatusUpdates.AWAY;
                            break;
                        case 5:
                            mode = StatusUpdates.DO_NOT_DISTURB;
                            break;
                        default:
                            mode = StatusUpdates.OFFLINE;
                            break;
                    }
                    values.put(StatusUpdates.PRESENCE, mode);
                }
                if (pi.presenceText != null) {
                    values.put(StatusUpdates.STATUS, pi.presenceText);
                }
                if (pi.presenceLastChange > 0) {
                    values.put(StatusUpdates.STATUS_TIMESTAMP, pi.presenceLastChange);
                    // A new timestamp without new text still writes a status that differs from the
                    // stored one but reads the same once trimmed. No old text gives a single
                    // space, "busy" becomes "busy " and "busy " is trimmed back to "busy".
                    if (pi.presenceText == null) {
                        // The -1 forces the lookup by IM handle in StatusUpdates.
                        String oldStatus = getPresence(remoteLogin, -1).presenceText;
                        if (oldStatus == null) {
                            values.put(StatusUpdates.STATUS, " ");
                        } else {
                            if (oldStatus.equals(oldStatus.trim())) {
                                values.put(StatusUpdates.STATUS, oldStatus + " ");
                            } else {
                                values.put(StatusUpdates.STATUS, oldStatus.trim());
                            }
                        }
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return values;
    }

    // contacts-provider presence mode to SIP presence status
    private static int toSipMode(int cpMode) {
        int mode;
        // Any provider mode other than the three listed, OFFLINE included, becomes 3.
        switch (cpMode) {
            case StatusUpdates.AWAY:
                mode = 4;
                break;
            case StatusUpdates.DO_NOT_DISTURB:
                mode = 5;
                break;
            case StatusUpdates.AVAILABLE:
                mode = 2;
                break;
            default:
                mode = 3;
                break;
        }
        return mode;
    }
}
