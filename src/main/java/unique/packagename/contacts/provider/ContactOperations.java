package unique.packagename.contacts.provider;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;

import unique.packagename.contacts.sync.ContactBatch;

/**
 * This is a helper class for adding operations on raw contacts to a batch. It encapsulates the lack
 * of back references in the ContentProvider mechanism. The only way to achieve transactional ness
 * is to ensure ALL operations occur in the same batch.
 */
public final class ContactOperations {

    /**
     * Contact id plus DATA3 to DATA7, the columns addCommunicationRows fills with account id,
     * number, label and the two extras.
     */
    public static final String[] PROJECTION = new String[] {
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.DATA3,
            ContactsContract.Data.DATA4,
            ContactsContract.Data.DATA5,
            ContactsContract.Data.DATA6,
            ContactsContract.Data.DATA7,
    };

    /**
     * Shared scratch row. Every add method clears it first, so fields from one data row never
     * carry into the next.
     */
    public ContentValues values;

    /**
     * Application label
     */
    private final String appLabel;

    /**
     * The batch for this operation.
     */
    private ContactBatch syncBatch;
    /**
     * Position in the batch of this raw contact's insert; data rows of a new raw contact point at
     * it by back reference.
     */
    private int backReferenceIndex;
    private boolean isNewRawContact;
    /**
     * Set only for an existing raw contact; ignored while isNewRawContact is true.
     */
    private long rawContactId;

    public static ContactOperations forNewRawContact(Account account, String sync1, String sync2, ContactBatch contactBatch){
        return new ContactOperations(account, sync1, sync2, contactBatch);
    }
    public static ContactOperations forRawContact(long rawContactId, ContactBatch cb){
        return new ContactOperations(rawContactId, cb);
    }
    /**
     * Creates a ContactOperation wrapper for a new raw contact. Used for creating new contacts.
     * @param account The account of the raw contact.
     * @param contactBatch The batch for this operation.
     */
    private ContactOperations(Account account, String sync1, String sync2, ContactBatch contactBatch){
        this(contactBatch);
        values = new ContentValues();
        // Read before the insert below is queued, so it is that insert's own index. Example: with
        // 4 operations queued, the insert lands at 4 and later rows reference 4.
        backReferenceIndex = syncBatch.operations.size();
        isNewRawContact = true;
        values.put(RawContacts.ACCOUNT_TYPE, account.type);
        values.put(RawContacts.ACCOUNT_NAME, account.name);
        // A null sync1 leaves both SYNC1 and SOURCE_ID unset.
        if(sync1 != null){
            values.put(RawContacts.SYNC1, sync1);
            values.put(RawContacts.SOURCE_ID, sync1);
        }
        if(sync2 != null){
            values.put(RawContacts.SYNC2, sync2);
        }
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(withCallerIsSyncAdapter(RawContacts.CONTENT_URI)).withValues(values);
        syncBatch.addOperation(builder.build());
    }

    private ContactOperations(ContactBatch contactBatch){
        syncBatch = contactBatch;
        appLabel = "YunGO";
    }

    /**
     * Creates a contact operation from the rawContactId.
     * @param rawContactId the raw contact id which this data row should be associated with
     * @param cb The batch for this operation.
     */
    private ContactOperations(long rawContactId, ContactBatch cb){
        this(cb);
        values = new ContentValues();
        isNewRawContact = false;
        this.rawContactId = rawContactId;
    }

    /**
     * A null or empty name queues no row.
     */
    public final ContactOperations addName(String name){
        values.clear();
        if(!TextUtils.isEmpty(name)){
            values.put(StructuredName.DISPLAY_NAME, name);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            insertDataRow();
        }
        return this;
    }

    /**
     * Adds the free call, video and message rows and an IM row.
     * Data3 is account id (sync1 column)
     * Data4 is mobile data
     * Data5 is label
     *
     * @param l label shown in the badges
     */
    public final ContactOperations addCommunicationRows(String data3, String l, String data4,
                                                        int data6, String data7) {
        // The call, video and message rows share one layout and differ only in MIME type and the
        // DATA2 caption. SYNC1 and SYNC2 hold the account id and number.
        values.clear();
        values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.betlic.fortis.yungo.phone");
        values.put(Data.DATA1, data4);
        values.put(Data.DATA2, syncBatch.context.getString(R.string.contact_badge_free_call, l));
        values.put(Data.DATA3, data3);
        values.put(Data.DATA4, data4);
        values.put(Data.DATA5, l);
        values.put(Data.DATA6, data6);
        values.put(Data.DATA7, data7);
        values.put(Data.SYNC1, data3);
        values.put(Data.SYNC2, data4);
        insertDataRow();

        values.clear();
        values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.betlic.fortis.yungo.video");
        values.put(Data.DATA1, data4);
        values.put(Data.DATA2, syncBatch.context.getString(R.string.contact_badge_free_video, l));
        values.put(Data.DATA3, data3);
        values.put(Data.DATA4, data4);
        values.put(Data.DATA5, l);
        values.put(Data.DATA6, data6);
        values.put(Data.DATA7, data7);
        values.put(Data.SYNC1, data3);
        values.put(Data.SYNC2, data4);
        insertDataRow();

        values.clear();
        values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.betlic.fortis.yungo.message");
        values.put(Data.DATA1, data4);
        values.put(Data.DATA2, syncBatch.context.getString(R.string.contact_badge_free_message, l));
        values.put(Data.DATA3, data3);
        values.put(Data.DATA4, data4);
        values.put(Data.DATA5, l);
        values.put(Data.DATA6, data6);
        values.put(Data.DATA7, data7);
        values.put(Data.SYNC1, data3);
        values.put(Data.SYNC2, data4);
        insertDataRow();

        // IM row with the application label as custom protocol
        values.clear();
        // DATA1 carries the account id, and the app label serves as both IM type label and custom
        // protocol name.
        values.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
        values.put(Data.DATA2, Im.TYPE_CUSTOM);
        values.put(Data.DATA3, appLabel);
        values.put(Data.DATA5, Im.PROTOCOL_CUSTOM);
        values.put(Data.DATA6, appLabel);
        values.put(Data.DATA1, data3);
        values.put(Data.SYNC1, data3);
        values.put(Data.SYNC2, data4);
        insertDataRow();
        return this;
    }

    /**
     * Call-out rows have no account id, so DATA3 and SYNC1 hold the number as well.
     */
    public final ContactOperations addCallOutRows(String l, String data4, int data6, String data7) {

        values.clear();
        values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.betlic.fortis.yungo.phone.out");
        values.put(Data.DATA1, data4);
        values.put(Data.DATA2, syncBatch.context.getString(R.string.contact_badge_call_out, l));
        values.put(Data.DATA3, data4);
        values.put(Data.DATA4, data4);
        values.put(Data.DATA5, l);
        values.put(Data.DATA6, data6);
        values.put(Data.DATA7, data7);
        values.put(Data.SYNC1, data4);
        values.put(Data.SYNC2, data4);
        insertDataRow();

        values.clear();
        values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.betlic.fortis.yungo.message.out");
        values.put(Data.DATA1, data4);
        values.put(Data.DATA2, syncBatch.context.getString(R.string.contact_badge_message_out, l));
        values.put(Data.DATA3, data4);
        values.put(Data.DATA4, data4);
        values.put(Data.DATA5, l);
        values.put(Data.DATA6, data6);
        values.put(Data.DATA7, data7);
        values.put(Data.SYNC1, data4);
        values.put(Data.SYNC2, data4);
        insertDataRow();
        return this;
    }

    /**
     * Adds an exception to the aggregation module
     * @param mainContactId current Raw Contact Id
     * @return instance of ContactOperations
     */
    public final ContactOperations addAggregationException(long mainContactId) {

        values.clear();
        values.put(Data.MIMETYPE, AggregationExceptions.CONTENT_ITEM_TYPE);
        values.put(AggregationExceptions.TYPE, AggregationExceptions.TYPE_KEEP_TOGETHER);
        values.put(AggregationExceptions.RAW_CONTACT_ID1, mainContactId);
        Uri uri = AggregationExceptions.CONTENT_URI;


        // For an existing raw contact use its id directly, for a new one a back reference
        if(!isNewRawContact){
            values.put(AggregationExceptions.RAW_CONTACT_ID2, rawContactId); // raw contact id 2
        }
        // The provider changes aggregation exceptions through updates only. With KEEP_TOGETHER,
        // mainContactId and this raw contact stay in one aggregate.
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newUpdate(withCallerIsSyncAdapter(uri));
        builder.withValues(values);
        if(isNewRawContact){
            builder.withValueBackReference(AggregationExceptions.RAW_CONTACT_ID2, backReferenceIndex);
        }

        syncBatch.addOperation(builder.build());
        return this;

    }
    /**
     * Adds an photo row for a raw contact. Used for both new and existing contacts.
     * @param avatar the encoded photo
     */
    public final ContactOperations addPhoto(byte[] avatar, String data1, long data2){
        values.clear();
        values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        // Both primary flags make this photo the default for the raw contact and for the aggregate
        // contact.
        values.put(Photo.PHOTO, avatar);
        values.put(Photo.IS_PRIMARY, 1);
        values.put(Photo.IS_SUPER_PRIMARY, 1);
        values.put(Data.SYNC1, data1);
        values.put(Data.SYNC2, data2);
        insertDataRow();
        return this;
    }

    /**
     * Updates the photo data row at the given uri and registers the data row uri and,
     * for a valid contact id, the contact and contact photo uris with the batch.
     */
    public final ContactOperations addPhotoWithUris
    (Uri uri, byte[] avatar, String data1, long data2, long contactId){
        values.clear();
        values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        values.put(Photo.PHOTO, avatar);
        values.put(Photo.IS_PRIMARY, 1);
        values.put(Photo.IS_SUPER_PRIMARY, 1);
        values.put(Data.SYNC1, data1);
        values.put(Data.SYNC2, data2);

        applyUpdate(uri);

        // The data row uri is always queued in pendingImages. The contact uris are added only for
        // a contactId of 0 or more. Example: 12 adds .../contacts/12 and .../contacts/12/photo.
        String dataRowUriPart = uri.toString();

        ContactBatch b = syncBatch;
        if(!TextUtils.isEmpty(dataRowUriPart)){
            b.pendingImages.add(dataRowUriPart);
        }
        if(contactId > -1){
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            String contactUriPart = contactUri.toString();
            b.pendingImages.add(contactUriPart);
            b.pendingImages.add(contactUriPart + "/photo");
        }

        return this;
    }

    /**
     * Adds an contact phone #s row for a raw contact.
     */
    public final ContactOperations addPhone(String sync1, String number, int type, String label){
        StringBuilder s = new StringBuilder();
        s.append("addPhone:").append(sync1).append("|").append(number).append("|").append(type).append("|").append(label).append("|false");
        values.clear();
        values.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, type);
        // The label always starts with the app label: an empty label gives just the app label,
        // "home" gives appLabel:home. SYNC1 keeps the raw label, and SYNC2 and
        // SYNC3 keep sync1 and the number.
        if(TextUtils.isEmpty(label)){
            values.put(ContactsContract.CommonDataKinds.Phone.LABEL, appLabel);
            values.put(ContactsContract.CommonDataKinds.Phone.SYNC1, label);
        }else{
            values.put(ContactsContract.CommonDataKinds.Phone.LABEL, appLabel + ":" + label);
            values.put(ContactsContract.CommonDataKinds.Phone.SYNC1, label);
        }
        values.put(ContactsContract.CommonDataKinds.Phone.SYNC2, sync1);
        values.put(ContactsContract.CommonDataKinds.Phone.SYNC3, number);
        insertDataRow();
        return this;
    }

    /**
     * Inserts a data row into the ContactsProvider.
     * A new raw contact is referenced by back reference, an existing one by its id.
     */
    private void insertDataRow(){
        // RAW_CONTACT_ID is set in exactly one way: the stored id for an existing raw contact, or
        // a back reference to the insert queued in this batch.
        if(!isNewRawContact){
            values.put(Data.RAW_CONTACT_ID, rawContactId);
        }
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(withCallerIsSyncAdapter(Data.CONTENT_URI)).withValues(values);

        if(isNewRawContact){
            builder.withValueBackReference(Data.RAW_CONTACT_ID, backReferenceIndex);
        }
        syncBatch.addOperation(builder.build());
    }

    /**
     * Updates a data row in the ContactsProvider.
     */
    public final void applyUpdate(Uri uri){
        // Sends whatever values holds at call time, so callers fill values first.
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newUpdate(withCallerIsSyncAdapter(uri)).withValues(values);
        syncBatch.addOperation(builder.build());
    }

    /**
     * Returns a delete builder for the given URI
     * @param uri
     * @return The delete operation builder.
     */
    public static ContentProviderOperation.Builder newDeleteOperation(Uri uri){
        return ContentProviderOperation.newDelete(withCallerIsSyncAdapter(uri));
    }

    /**
     * Tags the URI to indicate the caller is a sync adapter.
     * @param uri Uri to tag.
     * @return Tagged uri.
     */
    private static Uri withCallerIsSyncAdapter(Uri uri){
        // The flag tells the provider the change comes from a sync adapter, so the rows are not
        // marked dirty for another upload.
        return uri.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .build();
    }

    /**
     * Mark phones as blocked. 
     * @param contact affected
     *  
     */
	public final ContactOperations markPhoneBlocked(Phone phone, boolean blocked, Contact contact) {
		// The label suffix records state as ContactLookup reads it back (A primary, B blocked, read
		// as Phone.verified): primary and blocked gives :C, primary and unblocked :A, blocked
		// only :B, and neither no suffix.
		values.clear();
        if (contact.getFirstNonTemporaryPhone().primary){
            if (blocked) values.put(ContactsContract.CommonDataKinds.Phone.LABEL, appLabel + ":" + phone.label + ":C");
            else values.put(ContactsContract.CommonDataKinds.Phone.LABEL, appLabel + ":" + phone.label + ":A");
		} else {
			if (blocked) {
				values.put(ContactsContract.CommonDataKinds.Phone.LABEL, appLabel + ":" + phone.label + ":B");
			}
			else values.put(ContactsContract.CommonDataKinds.Phone.LABEL, appLabel + ":" + phone.label);
		}
		
		// lastUsed serves as the phone data row id. A negative value leaves no row to update, so
		// only a log entry is written.
		long phoneRow = phone.lastUsed;
		if(phoneRow >= 0){
			Uri lastUsedNumberUrl = ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon().appendPath(String.valueOf(phoneRow)).build();
			applyUpdate(lastUsedNumberUrl);
		}else{
			Log.e("ContactOperations","Cannot found uri to update block phone for number:" + phone);
		}
		return this;
	}

}
