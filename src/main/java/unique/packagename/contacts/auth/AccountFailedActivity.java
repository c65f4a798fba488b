package unique.packagename.contacts.auth;

import android.accounts.AccountAuthenticatorActivity;
import android.os.Bundle;
import android.widget.Toast;

import betlic.fortis.yungo.R;

/**
 * Activity for android account authenticator manager.
 * Displays failed information when we request for adding another account 
 */
public class AccountFailedActivity extends AccountAuthenticatorActivity {
		
	@Override
	public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState);                
	    Toast.makeText(this, getString(R.string.account_sth_failed), Toast.LENGTH_LONG).show();
    	// Closes right after the toast, so no screen stays open; the toast is still shown after
    	// the activity ends.
    	finish();        
	}
}
