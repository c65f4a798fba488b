/*
 * Stand-in for ezvcard.android.ContactOperations of ez-vcard-android, which the registry does not
 * serve: inserts a vCard as a new raw contact of the given account through the contacts provider.
 * It carries over what the app's shared cards hold: the formatted name, phones, emails and photo.
 */
package ezvcard.android;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.Photo;
import ezvcard.property.Telephone;

public class ContactOperations {
	private final Context context;
	private final String accountName;
	private final String accountType;

	public ContactOperations(Context context, String accountName, String accountType) {
		this.context = context;
		this.accountName = accountName;
		this.accountType = accountType;
	}

	public void insertContact(VCard vcard) throws RemoteException, OperationApplicationException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_NAME, accountName)
				.withValue(RawContacts.ACCOUNT_TYPE, accountType).build());
		if (vcard.getFormattedName() != null) {
			ops.add(data(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, vcard.getFormattedName().getValue()).build());
		}
		for (Telephone tel : vcard.getTelephoneNumbers()) {
			ops.add(data(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Phone.NUMBER, tel.getText())
					.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE).build());
		}
		for (Email email : vcard.getEmails()) {
			ops.add(data(CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Email.ADDRESS, email.getValue())
					.withValue(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_HOME).build());
		}
		for (Photo photo : vcard.getPhotos()) {
			if (photo.getData() != null) {
				ops.add(data(CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Photo.PHOTO, photo.getData()).build());
			}
		}
		context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	private static ContentProviderOperation.Builder data(String mimeType) {
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, mimeType);
	}
}
