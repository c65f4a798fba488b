/*
 * Applies contact commands that arrive as text to the device address book. handle reads the app
 * account and continues only once a sync-finished value is stored for it. It splits the text into
 * an operation and a JSON payload and dispatches on the operation. "contacts add" adds buddy
 * phones and blocks or unblocks numbers, and "contacts del" removes buddy phone rows or whole raw
 * contacts. Edits are queued in a ContactBatch and written by one execute call per batch.
 */
package unique.packagename.commands;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.contacts.ContactLookup;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.contacts.provider.ContactOperations;
import unique.packagename.contacts.sync.ContactBatch;
import unique.packagename.contacts.sync.provider.PhoneBookContact;

public class ContactCommandHandler implements CommandHandler
{
	private static final String TAG = ContactCommandHandler.class.getSimpleName();


	@Override
	public final boolean accepts(String message)
	{
		// Matching is on the command prefix only; the rest of the text is split up in handle.
		return message.startsWith("SIPLINK_COMMAND");
	}

	@Override
	public final void handle(Context context, String text) {
		// With no account or no stored sync-finished value, the command is dropped without any
		// writes.
		Account account = AccountAuthenticator.getAccount(context);
		if (account == null)
			return;

		AccountManager accountManager = AccountManager.get(context);
		String booleanResult = accountManager.getUserData(account, "betlic.fortis.yungo.CONTACTS_FINISHED_SYNC");

		if (TextUtils.isEmpty(booleanResult))
			return;

		String operation = null;
		String data = null;
		// For prefixed text the operation lies between the first and second colon, so
		// "<prefix>:contacts add:{...}" gives "contacts add" and the JSON after the second colon;
		// without the prefix, the operation is everything before the first colon.
		if (text.startsWith("SIPLINK_COMMAND"))
		{
			int startIndex = text.indexOf(":");
			int endIndex = text.indexOf(":", startIndex + 1);
			// startIndex > 0 needs at least one character before the first colon; if either colon
			// is missing, both values stay null and the empty check below returns.
			if (startIndex > 0 && endIndex > 0)
			{
				// Trimmed and lower-cased, so " Contacts Add " still matches the switch.
				operation = text.substring(startIndex + 1, endIndex).trim().toLowerCase();
				data = text.substring(endIndex + 1);
			}
		}
		else
		{
			int endIndex = text.indexOf(":");
			if (endIndex > 0)
			{
				operation = text.substring(0, endIndex).trim().toLowerCase();
				data = text.substring(endIndex + 1);
			}
		}
		if (TextUtils.isEmpty(operation) || TextUtils.isEmpty(data))
			return;

		switch (operation) {
			case "contacts add":
				try {
					JSONObject msgObj = new JSONObject(data);

					// The payload is parsed twice, once into deltas and once into msgObj for key
					// checks. Phone deltas are applied only when some were parsed and a "phones"
					// key exists. The blocked and unblocked keys are handled independently of
					// them.
					List<PhoneBookContact.PhoneDelta> deltas = PhoneBookContact.parseDeltas(PhoneBookContact.PhoneDelta.Type.ADD, new JSONObject(data));
					if (!deltas.isEmpty() && msgObj.has("phones")) {
						applyPhoneDeltas(context, account, deltas);
					}
					if(msgObj.has("blocked")){
						setContactBlocked(context,msgObj.getString("blocked"),true);
					}
					if(msgObj.has("unblocked")){
						setContactBlocked(context,msgObj.getString("unblocked"),false);
					}
				} catch (JSONException e) {
					// A JSON error stops the remaining steps of this command, but edits already
					// executed stay written.
					Log.e(TAG, "", e);
				}
				break;
			case "contacts del":
				try {
					// Delete commands apply only phone deltas; blocked and unblocked keys are not
					// read here.
					List<PhoneBookContact.PhoneDelta> deltas = PhoneBookContact.parseDeltas(PhoneBookContact.PhoneDelta.Type.DEL, new JSONObject(data));
					if (!deltas.isEmpty())
						applyPhoneDeltas(context, account, deltas);
				} catch (JSONException e) {
					Log.e(TAG, "", e);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Looks the number up and writes only when the first non-temporary phone's verified flag
	 * disagrees with the request: block with verified false, or unblock with verified true; every
	 * other case changes nothing.
	 */
	private static void setContactBlocked(Context context, String number, boolean block){
		Contact contact  = ((ContactLookup) ContactSourceHolder.contactSource).lookupContact(number,"",true);
		if(contact!=null){
			Phone phone = contact.getFirstNonTemporaryPhone();
			if(phone!=null) {
				if (phone.verified && !block) {
					updateBlockedPhone(context, contact, false);
				}
				if(!phone.verified  && block){
					updateBlockedPhone(context, contact, true);
				}
			}
		}
	}

	/**
	 * Rewrites the phone row's label as a fixed prefix plus its current label, with a suffix
	 * chosen by primary and block: a primary phone gets ":C" when blocked and ":A" when not; a
	 * non-primary phone gets ":B" when blocked and no suffix otherwise.
	 */
	private static void updateBlockedPhone(Context context, Contact contact, boolean block) {
		ContactBatch ops = new ContactBatch(context, context.getContentResolver());
		ContactOperations contactOp = ContactOperations.forRawContact(contact.lastModified, ops);
		Phone currentPhone = contact.getFirstNonTemporaryPhone();
		// Clearing first leaves the label as the only value in the update.
		contactOp.values.clear();
		if(contact.getFirstNonTemporaryPhone().primary) {
			if (block) {
				contactOp.values.put(ContactsContract.CommonDataKinds.Phone.LABEL, "YunGO:" + currentPhone.label + ":C");
			}
			else {
				contactOp.values.put(ContactsContract.CommonDataKinds.Phone.LABEL, "YunGO:" + currentPhone.label + ":A");
			}
		}
		else {
			if (block) {
				contactOp.values.put(ContactsContract.CommonDataKinds.Phone.LABEL, "YunGO:" + currentPhone.label + ":B");
			}
			else {
				contactOp.values.put(ContactsContract.CommonDataKinds.Phone.LABEL, "YunGO:" + currentPhone.label);
			}
		}
		// The data row id is read from lastUsed; a negative value logs an error and queues no
		// update, but the batch is still executed.
		long myPhoneUri = currentPhone.lastUsed;
		if(myPhoneUri >= 0)
		{
			contactOp.applyUpdate(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon().appendPath(String.valueOf(myPhoneUri)).build());
		}
		else
		{
			Log.e("ContactOperations", "Cannot found uri to update block phone for number:"+currentPhone);
		}
		ops.execute();
	}

	/**
	 * Each delta's number is matched to an existing or newly created contact, and unmatched deltas
	 * are skipped. All operations go into one batch that is executed after the loop.
	 */
	private static void applyPhoneDeltas(Context context, Account account, List<PhoneBookContact.PhoneDelta> deltas)
	{
		ContactBatch ops = new ContactBatch(context, context.getContentResolver());
		for(PhoneBookContact.PhoneDelta delta : deltas)
		{
			Contact contact = ContactSourceHolder.contactSource.findContactByNumberOrCreate(delta.number,true);
			if(contact == null)
			{
				new StringBuilder("Cannot found matched contact to:").append(delta);
				continue;
			}
			switch(delta.type)
			{
				case DEL:
					removePhoneDelta(context, account, ops, delta, contact);
					break;
				case ADD:
					for (Phone phone : contact.phones)
					{
						// first buddy phone with the delta's number
						if(phone.number.equals(delta.number) && phone.isBuddy)
						{
							ContactOperations contactOp;
							// A positive raw contact id attaches the phone to that raw contact;
							// otherwise a new raw contact is created for the delta's login and
							// number.
							if(contact.lastModified>0)
							{
								new StringBuilder("add buddy phone to contact (buddy exist):").append(contact).append(" number:").append(delta);
								contactOp = ContactOperations.forRawContact(contact.lastModified, ops); // link exist contact with same number
							}
							else {
								new StringBuilder("add buddy phone to contact (new buddy):").append(contact).append(" number:").append(delta);
								contactOp = ContactOperations.forNewRawContact(account, delta.login, delta.number, ops); // re-create contact
							}
							contactOp.addName(contact.name);
							// The number is stored with a leading "+" in the phone, communication
							// and call-out rows alike, so 123 becomes +123.
							contactOp.addPhone("+"+delta.number, phone.sipId, phone.type, delta.login);
							contactOp.addCommunicationRows(delta.login, phone.sipId, "+"+delta.number, phone.type, phone.extension);
							contactOp.addCallOutRows(phone.sipId, "+"+delta.number, phone.type, phone.extension);
							// One aggregation exception is queued for each id in the contact's
							// groupIds.
							for (long groupId : contact.groupIds)
							{
								contactOp.addAggregationException(groupId);
							}
							// Only the first buddy phone matching the delta's number is handled.
							break;
						}
					}
					break;
			}
		}
		ops.execute();
	}

	/**
	 * Counts the contact's non-buddy phones, then acts on the first phone with the delta's number.
	 * With more than one such phone, only the matching rows are deleted; with exactly one, the
	 * whole raw contact is deleted; with none, nothing is queued. For example, two native phones
	 * plus the buddy phone keep the contact and remove only its rows.
	 */
	private static void removePhoneDelta(Context context, Account account, ContactBatch ops, PhoneBookContact.PhoneDelta delta,Contact contact) {
		int nativePhonesCount = 0;
		for (Phone phone : contact.phones)
		{
			if (!phone.isBuddy)
			{
				nativePhonesCount++;
			}
		}
		for (Phone phone : contact.phones)
		{
			if(phone.number.equals(delta.number))
			{
				//--- phone found
				if(nativePhonesCount>1)
				{
					new StringBuilder("del buddy phone for contact:").append(contact).append(" number:").append(delta);
					deleteMatchingRows(context, account, ops, delta, contact);
				}
				else if(nativePhonesCount==1)
				{
					//--- last phone, delete contact
					new StringBuilder("del buddy contact with phones:").append(contact).append(" number:").append(delta);
					ops.addOperation(ContactOperations.newDeleteOperation(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contact.lastModified)).build());
				}
				else
				{
					new StringBuilder("Cannot found matched phone to:").append(delta).append(" on contact:").append(contact);
				}
				break;
			}
		}

	}

	private static void deleteMatchingRows(Context context, Account account, ContactBatch ops, PhoneBookContact.PhoneDelta delta, Contact contact) {
		// The account name and type query parameters limit the query to rows of this account.
		Uri url = ContactsContract.Data.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, account.name).appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type).build();
		ContentResolver contentResolver = context.getContentResolver();
		// Selects data rows whose SYNC1 equals the delta's login and whose contact id matches,
		// restricted to the standard phone type and the app's phone, call-out, video and message
		// types.
		Cursor cur = contentResolver.query(url, new String[]{ContactsContract.Data._ID}, ContactsContract.Data.SYNC1 + "=? AND " + ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + " IN ('" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "','vnd.android.cursor.item/vnd.betlic.fortis.yungo.phone','vnd.android.cursor.item/vnd.betlic.fortis.yungo.phone.out','vnd.android.cursor.item/vnd.betlic.fortis.yungo.video','vnd.android.cursor.item/vnd.betlic.fortis.yungo.message.out','vnd.android.cursor.item/vnd.betlic.fortis.yungo.message')", new String[]{delta.login, Long.toString(contact.contactId)}, null);
		// Queues one delete per returned row id; a null cursor queues nothing.
		if (cur != null) {
			while (cur.moveToNext()) {
				ops.addOperation(ContactOperations.newDeleteOperation(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, cur.getInt(0))).build());
			}
			cur.close();
		}
	}
}
