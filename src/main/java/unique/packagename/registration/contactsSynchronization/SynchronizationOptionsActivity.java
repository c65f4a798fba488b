/*
 * Shows the contact-sync prompt, with the app name filled into its title, and makes sure a system
 * account exists. The OK button goes to UploadConsentClickListener, which writes the upload flag
 * on that account. The cancel button goes to SkipUploadClickListener. Either path opens Main and
 * finishes this activity, and onDestroy then turns on automatic contacts sync for the account.
 * Back also opens Main before the default back handling closes the screen.
 */
package unique.packagename.registration.contactsSynchronization;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.Main;
import unique.packagename.contacts.auth.AccountAuthenticator;

public class SynchronizationOptionsActivity extends Activity {

    final static String TAG = SynchronizationOptionsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.synchronization_options_activity);

        TextView synchronizationTitle = (TextView) findViewById(R.id.contacts_synchronization_title);
        // The title string is a format whose argument is the app name.
        synchronizationTitle.setText(String.format(getString(R.string.contacts_synchronization_title),
                getString(R.string.app_name)));

        TextView synchronizationDescription = (TextView) findViewById(R.id.contacts_synchronization_description);
        synchronizationDescription.setText(getString(R.string.contacts_synchronization_description));

        // The account is read once here, and this same value is handed to the OK listener below,
        // so that listener keeps whatever was found at this point, null included.
        final Account systemAccount = AccountAuthenticator.getAccount(this);
        final AccountManager accountManager = AccountManager.get(this);
        // With no account yet, AccountManager is asked to add one of the type named in resources;
        // passing this activity lets the system start its add-account screen, and the null
        // callback means no result is handled here.
        if (systemAccount == null) {
            String accountType = getText(R.string.account_type).toString();
            accountManager.addAccount(accountType, null, null, null, this, null, null);
        }

        TextView ok = (TextView) findViewById(R.id.button_ok);
        ok.setOnClickListener(new UploadConsentClickListener(this, accountManager, systemAccount));

        TextView cancel = (TextView) findViewById(R.id.button_cancel);
        cancel.setOnClickListener(new SkipUploadClickListener(this));
    }

    @Override
    protected void onDestroy() {
        // The account is looked up again rather than reusing the one from onCreate, so an account
        // added while the screen was open is found too; when none exists, sync is left alone.
        Account account = AccountAuthenticator.getAccount(this);
        if (account != null) {
            // Runs on every destroy, whichever button closed the screen.
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Main is started first, and the default handling then finishes this activity, so Back
        // leads into the app rather than out of it.
        Intent intent = new Intent(this, Main.class);
        startActivity(intent);
        super.onBackPressed();
    }
}
