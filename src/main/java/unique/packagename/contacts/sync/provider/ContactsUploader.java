/*
 * Reconciles the device phone book with the account's own contact rows and with the server. When
 * uploading is enabled in the account's user data, it reads phone data rows into PhoneBookContact
 * records keyed by contact and normalized number. It then deletes own rows whose number no longer
 * pairs with a device phone, uploads the active contacts, polls for per-number add and delete
 * deltas, and writes them as own raw contacts and data rows. When uploading is disabled, an
 * account flag drives a single upload of an empty list. Failures reach the caller as increments of
 * the SyncResult IO-exception count.
 */
package unique.packagename.contacts.sync.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unique.packagename.contacts.provider.ContactOperations;
import unique.packagename.contacts.sync.ContactBatch;
import unique.packagename.http.HttpActionExecutor;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.sip.SipPhoneNumbers;

public class ContactsUploader implements ContactSyncWorker {
    private static final String TAG = ContactsUploader.class.getSimpleName();

    @Override
    public final void runSync(Context context, Account account, SyncResult syncResult) {
        AccountManager accountManager = AccountManager.get(context);
        String contactsSyncEnable = accountManager.getUserData(account, "contacts_sync_upload_contact_enable");
        // A missing or empty value counts as disabled. Otherwise Boolean.valueOf decides, so
        // anything but "true" (case-insensitive) also means disabled.
        boolean isEnable = TextUtils.isEmpty(contactsSyncEnable) ? false : Boolean.valueOf(contactsSyncEnable).booleanValue();
        boolean isUpload = false;
        if (isEnable) {
            PhoneBookContactList contactList = new PhoneBookContactList();
            ContentResolver contentResolver = context.getContentResolver();
            String[] projection = new String[]{"contact_id", "raw_contact_id", "data1", "data2", "data3",
                    "display_name", "account_type", "mimetype", "_id"};
            // Selects standard phone rows plus the five custom row types attached to numbers, so
            // device numbers and own entries come back in one query.
            String where = "mimetype IN (?,?,?,?,?,?)";
            String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    "vnd.android.cursor.item/vnd.betlic.fortis.yungo.phone",
                    "vnd.android.cursor.item/vnd.betlic.fortis.yungo.phone.out",
                    "vnd.android.cursor.item/vnd.betlic.fortis.yungo.video",
                    "vnd.android.cursor.item/vnd.betlic.fortis.yungo.message.out",
                    "vnd.android.cursor.item/vnd.betlic.fortis.yungo.message"};
            // Sorting by contact id keeps all rows of one contact together, which the loop relies
            // on: a new record starts only when the contact id changes.
            String sortOrder = "contact_id";
            Cursor contactCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, where, selectionArgs, sortOrder);
            if (contactCursor != null) {
                try {
                    PhoneBookContact contact = null;
                    int lastContactID = -1;
                    while (contactCursor.moveToNext()) {
                        String accountType = contactCursor.getString(6);
                        // skip contacts stored on the SIM card
                        if("vnd.sec.contact.sim".equals(accountType))
                            continue;

                        String mime = contactCursor.getString(7);
                        // Column indexes follow the projection: 0 contact id, 1 raw contact id, 2
                        // number, 3 phone type, 4 label, 5 display name, 6 account type, 7 mime
                        // type, 8 data row id.
                        if (lastContactID != contactCursor.getInt(0)) {
                            lastContactID = contactCursor.getInt(0);
                            Integer contactId = lastContactID;
                            String displayName = contactCursor.getString(5);
                            contact = new PhoneBookContact(contactId, displayName);
                            contactList.contacts.add(contact);
                            contactList.contactsById.put(contactId, contact);
                        }
                        String phoneNumber = contactCursor.getString(2);
                        int phoneType = contactCursor.getInt(3);
                        String phoneLabel = contactCursor.getString(4);
                        long phoneDataId = contactCursor.getLong(8);
                        long contactId = contactCursor.getInt(1);
                        // Keying by the normalized number puts one number written differently in
                        // device and own rows into a single PhoneIds entry that gathers all their
                        // row ids.
                        String hashKey = SipPhoneNumbers.normalizeNumber(phoneNumber);
                        PhoneIds ids = contact.phones.get(hashKey);
                        if (ids == null) {
                            ids = new PhoneIds();
                            ids.phoneNumber = phoneNumber;
                            contact.phones.put(hashKey, ids);
                        }

                        // Each custom row type stores its data row id in its own slot. A later row
                        // of the same type and number overwrites the earlier id.
                        switch (mime) {
                            case "vnd.android.cursor.item/vnd.betlic.fortis.yungo.phone":
                                ids.ourMimeTypedAudioId = phoneDataId;
                                break;
                            case "vnd.android.cursor.item/vnd.betlic.fortis.yungo.message":
                                ids.ourMimeTypedMessageId = phoneDataId;
                                break;
                            case "vnd.android.cursor.item/vnd.betlic.fortis.yungo.phone.out":
                                ids.ourMimeTypedAudioOutId = phoneDataId;
                                break;
                            case "vnd.android.cursor.item/vnd.betlic.fortis.yungo.message.out":
                                ids.ourMimeTypedMessageOutId = phoneDataId;
                                break;
                            case "vnd.android.cursor.item/vnd.betlic.fortis.yungo.video":
                                ids.ourMimeTypedVideoId = phoneDataId;
                                break;
                            case "vnd.android.cursor.item/phone_v2":
                                // A standard phone row owned by the sync account is the own entry:
                                // it sets the raw contact id and own data id. A label with the
                                // fixed prefix marks the contact as PBX, which excludes it from
                                // cleanup. A phone row from any other account is the paired device
                                // phone; its raw contact id, type and label are kept for later
                                // rows.
                                if (account.type.equals(accountType)) {
                                    contact.rawContactId = contactId;
                                    ids.ourId = phoneDataId;
                                    if (!TextUtils.isEmpty(phoneLabel) && phoneLabel.startsWith("YunGO:")) {
                                        contact.isPbxContact = true;
                                    }
                                } else {
                                    ids.foreignId = phoneDataId;
                                    ids.ourMimeTypedContactId = contactId;
                                    ids.phoneType = phoneType;
                                    ids.phoneLabel = phoneLabel;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } finally {
                    contactCursor.close();
                }
            }

            ContactBatch batch = new ContactBatch(context, context.getContentResolver());
            List<PhoneBookContact> chaoticContacts = new ArrayList<PhoneBookContact>();

            // A non-PBX contact needs cleanup if any number has no device phone row (foreignId
            // still -1). The break lists each contact once.
            for (PhoneBookContact contact : contactList.contacts) {
                if (!contact.isPbxContact) {
                    for (Map.Entry<String, PhoneIds> phoneIdsEntry : contact.phones.entrySet()) {
                        PhoneIds phone = phoneIdsEntry.getValue();
                        if (phone.foreignId == -1L) {
                            chaoticContacts.add(contact);
                            break;
                        }
                    }
                }
            }

            // remove own entries whose phones are no longer paired with a device contact
            for (PhoneBookContact contact : chaoticContacts) {

                StringBuilder sb=new StringBuilder();
                sb.append("Cleanup no paired contact:");
                sb.append(contact);

                // With several numbers, the raw contact is deleted only if no number has both a
                // device row and an own row. Example: A with foreignId 12 and ourId 40, plus B
                // with foreignId -1, keeps the raw contact and removes only B's rows.
                if (contact.phones.size() > 1) {
                    boolean hardRawDelete = true;
                    for (Map.Entry<String, PhoneIds> idEntry : contact.phones.entrySet()) {
                        PhoneIds phone = idEntry.getValue();
                        hardRawDelete = ((phone.foreignId > -1L) && (phone.ourId > -1L) ? false : hardRawDelete);
                    }
                    if (hardRawDelete) {
                        batch.addOperation(ContactOperations
                                .newDeleteOperation(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contact.rawContactId))
                                .build());
                    } else {
                        for (Map.Entry<String, PhoneIds> idEntry : contact.phones.entrySet()) {
                            PhoneIds phone = idEntry.getValue();
                            if (phone.foreignId == -1L) {
                                removeEntryData(batch, phone);
                            }
                        }
                    }
                } else {
                    // A single-number contact gets here only because that number is unpaired, so
                    // its whole raw contact is deleted.
                    batch.addOperation(ContactOperations
                            .newDeleteOperation(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contact.rawContactId))
                            .build());
                }
                // Applied per contact. A failed batch stays queued and is resubmitted together
                // with the next contact's operations.
                batch.execute();
            }

            // An empty active list skips the upload and leaves isUpload false.
            List<PhoneBookContact> externalContactList = contactList.getActiveContacts();
            if (!externalContactList.isEmpty()) {
                ContactsUploadAction uploadAction = new ContactsUploadAction("full", externalContactList);
                HttpActionResponse responce = HttpActionExecutor.execute(context, uploadAction);
                if (HttpActionResponse.Status.OK.equals(responce.getStatus())) {
                    isUpload = true;
                    sleepMillis(500L);
                    // The upload reply's data serves as the bulk id for polling, and the short
                    // pause comes before the first poll.
                    List<PhoneBookContact.PhoneDelta> deltas = fetchDeltas(context, (String) responce.getData());
                    if (deltas != null) {
                        applyDeltas(context, account, contactList, deltas);
                    } else {
                        // Counting an IO exception here makes the adapter report the pass as
                        // failed.
                        syncResult.stats.numIoExceptions++;
                    }
                } else {
                    isUpload = false;
                    syncResult.stats.numIoExceptions++;
                }
            }
            if (isUpload) {
                accountManager.setUserData(account, "is_uploaded_empty_contact_list", "false");
            }
        } else {
            // With uploading disabled, the flag moves through three states. "false" (a real list
            // was uploaded) triggers one empty upload and becomes "true". "true" is reset to
            // empty, and empty or missing does nothing. A failed empty upload leaves "false", so
            // it is tried again next pass.
            String isUploadedEmptyContactList = accountManager.getUserData(account, "is_uploaded_empty_contact_list");
            if (!TextUtils.isEmpty(isUploadedEmptyContactList)) {
                boolean uploadedEmpty = Boolean.valueOf(isUploadedEmptyContactList).booleanValue();
                if (uploadedEmpty) {
                    accountManager.setUserData(account, "is_uploaded_empty_contact_list", "");
                } else {
                    ArrayList<PhoneBookContact> emptyContactList = new ArrayList<PhoneBookContact>();
                    ContactsUploadAction uploadAction = new ContactsUploadAction("full", emptyContactList);
                    HttpActionResponse response = HttpActionExecutor.execute(context, uploadAction);
                    if (HttpActionResponse.Status.OK.equals(response.getStatus())) {
                        isUpload = true;
                        sleepMillis(500L);
                    } else {
                        isUpload = false;
                        syncResult.stats.numIoExceptions++;
                    }
                    if (isUpload) {
                        accountManager.setUserData(account, "is_uploaded_empty_contact_list", "true");
                    }
                }
            }
        }
    }

    /**
     * Turns each delta into provider operations, flushing the batch whenever it passes 100
     * operations and once more at the end for the rest.
     */
    private static void applyDeltas(Context context, Account account, PhoneBookContactList contactList, List<PhoneBookContact.PhoneDelta> deltas) {
        for (PhoneBookContact.PhoneDelta delta : deltas) {
            StringBuilder sb=new StringBuilder();
            sb.append("add contact to buddies:");
            sb.append(delta);
        }

        ContactBatch contactBatch = new ContactBatch(context, context.getContentResolver());
        for (PhoneBookContact.PhoneDelta delta : deltas) {
            switch (delta.type) {
                case ADD:
                    // The contact is found by the delta's contact id among the records read in
                    // this pass. An existing own raw contact is extended; otherwise a new one is
                    // created for the account from the delta's login and number.
                    PhoneBookContact contact = contactList.getContactById(delta.contactId);
                    ContactOperations contactOps = contact.rawContactId > -1L ? ContactOperations.forRawContact(contact.rawContactId, contactBatch)
                            : ContactOperations.forNewRawContact(account, delta.login, delta.number, contactBatch);
                    // The delta's number must match the normalized key built while reading. The
                    // stored original number, type and label are reused, and a null number is
                    // replaced by an empty string.
                    PhoneIds ids = contact.phones.get(delta.number);
                    if (ids.phoneNumber == null)
                        ids.phoneNumber = "";
                    contactOps.addName(contact.displayName);
                    contactOps.addPhone("+" + delta.number, ids.phoneNumber, ids.phoneType, delta.login);
                    contactOps.addCommunicationRows(delta.login, ids.phoneNumber, "+" + delta.number, ids.phoneType, ids.phoneLabel);
                    contactOps.addCallOutRows(ids.phoneNumber, "+" + delta.number, ids.phoneType, ids.phoneLabel);
                    // Passes the raw contact id of the paired device phone row recorded while
                    // reading.
                    contactOps.addAggregationException(ids.ourMimeTypedContactId);
                    break;
                case DEL:
                    applyDelete(contactList, contactBatch, delta);
                    break;
            }

            if (contactBatch.operations.size() > 100) {
                contactBatch.execute();
            }
        }

        contactBatch.execute();
    }

    private static void applyDelete(PhoneBookContactList contactList, ContactBatch contactBatch,
                                    PhoneBookContact.PhoneDelta delta) {
        PhoneBookContact contact = contactList.getContactById(delta.contactId);
        if (contact.rawContactId > -1L) {
            // Only contacts with an own raw contact are touched, and own numbers are counted by
            // ourId. With more than one, only the delta number's rows are removed; with exactly
            // one, the raw contact is deleted; with none, nothing is queued. Example: own numbers
            // A and B with a DEL for B delete only B's rows.
            int ourPhoneCount = 0;
            for (Map.Entry<String, PhoneIds> idEntry : contact.phones.entrySet()) {
                PhoneIds phone = idEntry.getValue();
                ourPhoneCount = (phone.ourId > -1L ? ourPhoneCount + 1 : ourPhoneCount);
            }

            if (ourPhoneCount > 1) {
                PhoneIds phone = contact.phones.get(delta.number);
                if (phone != null) {
                    removeEntryData(contactBatch, phone);
                }
            } else if (ourPhoneCount == 1) {
                contactBatch.addOperation(ContactOperations
                        .newDeleteOperation(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contact.rawContactId))
                        .build());
            } else {
                StringBuilder sb=new StringBuilder();
                sb.append("Cannot found matched phone to:");
                sb.append(delta);
                sb.append(" on contact:");
                sb.append(contact);
            }
        }
    }

    /**
     * The own phone row is always deleted, then each custom row whose id is not -1, so at most six
     * deletes are queued per number.
     */
    private static void removeEntryData(ContactBatch batch, PhoneIds phone) {
        batch.addOperation(ContactOperations
                .newDeleteOperation(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, phone.ourId))
                .build());
        if (phone.ourMimeTypedAudioId != -1L) {
            batch.addOperation(ContactOperations
                    .newDeleteOperation(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, phone.ourMimeTypedAudioId))
                    .build());
        }
        if (phone.ourMimeTypedAudioOutId != -1L) {
            batch.addOperation(ContactOperations
                    .newDeleteOperation(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, phone.ourMimeTypedAudioOutId))
                    .build());
        }
        if (phone.ourMimeTypedVideoId != -1L) {
            batch.addOperation(ContactOperations
                    .newDeleteOperation(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, phone.ourMimeTypedVideoId))
                    .build());
        }
        if (phone.ourMimeTypedMessageId != -1L) {
            batch.addOperation(ContactOperations
                    .newDeleteOperation(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, phone.ourMimeTypedMessageId))
                    .build());
        }
        if (phone.ourMimeTypedMessageOutId != -1L) {
            batch.addOperation(ContactOperations
                    .newDeleteOperation(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, phone.ourMimeTypedMessageOutId))
                    .build());
        }
    }

    /**
     * Polls with the bulk id until the reply is OK and returns its list. Code 454 means not ready:
     * it sleeps 5 seconds and retries, up to 100 attempts, or about 500 seconds. Any other code,
     * or an interrupt, which sleepMillis leaves set on the thread, ends polling with null.
     */
    private static List<PhoneBookContact.PhoneDelta> fetchDeltas(Context context, String bulkId) {
        final int RETRY_MAX = 100;
        final long SLEEP_TIME = 5000L;
        long waitingTime = 0L;

        for (int i = 0; i < RETRY_MAX; i++) {
            HttpActionResponse deltaResponse = HttpActionExecutor.execute(context, new ContactDeltaAction(bulkId));
            if (HttpActionResponse.Status.OK.equals(deltaResponse.getStatus())) {
                return (List) deltaResponse.getData();
            }

            // code 454: the result is not ready yet, wait and ask again
            switch (deltaResponse.getCode()) {
                case 454:
                    sleepMillis(SLEEP_TIME);
                    waitingTime += SLEEP_TIME;
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    continue;
                default:
                    break;
            }
            break;
        }

        StringBuilder sb=new StringBuilder();
        sb.append("got data after ");
        sb.append(waitingTime/1000L);
        sb.append(" s");

        return null;
    }

    /**
     * An interrupt ends the wait early, is logged, and the thread's interrupt flag is restored.
     */
    private static void sleepMillis(long timeout) {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            Log.e(TAG, "sleep interrupted", e);
            Thread.currentThread().interrupt();
        }
    }
}
