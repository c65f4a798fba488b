/*
 * Handles the accept button on the contact-upload prompt. It stores the string "true" under the
 * key contacts_sync_upload_contact_enable in the account's user data, then opens Main and finishes
 * the prompt.
 */
package unique.packagename.registration.contactsSynchronization;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import unique.packagename.Main;

final class UploadConsentClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View v) {
		// The account is the one the prompt found in onCreate; the value is stored as a string,
		// not a boolean.
		accountManager.setUserData(systemAccount, 
								   "contacts_sync_upload_contact_enable", 
								   "true");
		// The flag is written before leaving, so it is in place when Main starts.
		activity.startActivity(new Intent(activity, Main.class));
		activity.finish();
	}
	
	final SynchronizationOptionsActivity activity;
	final AccountManager accountManager;
	final Account systemAccount;

	UploadConsentClickListener(
			@NonNull SynchronizationOptionsActivity activity,
			AccountManager accountManager,
			Account systemAccount) {
		super();
		this.activity = activity;
		this.accountManager = accountManager;
		this.systemAccount = systemAccount;
	}
}
