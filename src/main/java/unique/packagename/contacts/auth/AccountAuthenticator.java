/*
 * Registers the app's single account type with the Android account framework and offers static
 * helpers around it. addAccount only starts a screen: the sign-up screen while no account of the
 * type exists, otherwise a screen that reports failure. The account itself is stored by
 * createAccount. getAuthToken answers only for accounts holding a password, and removal is refused
 * while the settings' shutdownSip() returns true. Every static helper finds accounts by the type
 * string in R.string.account_type.
 */
package unique.packagename.contacts.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import betlic.fortis.yungo.R;

import unique.packagename.VippieApplication;
import unique.packagename.registration.signup.WelcomeActivity;

/**
 * Android account authenticator manager 
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
	
    private static final String TAG = AccountAuthenticator.class.getSimpleName();
    
	private Context context;
	
	public AccountAuthenticator (Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, 
			String accountType, String authTokenType, String[] requiredFeatures, 
			Bundle options) {	
		Bundle bundle = new Bundle();
		// An empty name makes hasAccountWithName true for any existing account of the type, so a
		// second add goes to AccountFailedActivity. Both branches give the framework an intent to
		// launch, with the response under the same extra key.
		if (hasAccountWithName(context, "")) {
			//only one account
			bundle = new Bundle();
			bundle.putParcelable("intent", new Intent(context, AccountFailedActivity.class).putExtra("accountAuthenticatorResponse", response));
		} else {
			Intent intent = new Intent(context, WelcomeActivity.class);
			intent.putExtra("accountAuthenticatorResponse", response);
			bundle.putParcelable("intent", intent);
		}
		return bundle;
	}
	
	/**
	 * True when at least one account of the app's type exists, and false when none exists or the
	 * lookup throws.
	 */
	public static Boolean hasAccount(Context context){
		return hasAccountWithName(context, "");
	}
	
	private static Boolean hasAccountWithName(Context context, String name){
        try {
            AccountManager accountManager = AccountManager.get(context);
            String accountType = context.getString(R.string.account_type);
            Account[] accounts = accountManager.getAccountsByType(accountType);
            // An empty name matches any account, so the method returns at once when accounts
            // exist. A non-empty name must equal an account name exactly: "user1" matches only an
            // account named "user1".
            if (accounts != null && accounts.length > 0 && "".equals(name)) return true;
            for (int i = 0; i < accounts.length; i++) {
				Account account = accounts[i];
				if(account.name.equals(name)) return true;
			}
            return false;
        } catch (Exception e) {
            // Any exception is logged and reported as no matching account.
            Log.w(TAG, "hasAccount error: " + e);
            return false;
        }        
	}
	
	/**
	 * Returns the first account of the app's type, or null when none exists or the lookup throws,
	 * so callers must handle null.
	 */
	public static Account getAccount(Context context){
        try {
            AccountManager accountManager = AccountManager.get(context);
            String accountType = context.getString(R.string.account_type);
            Account[] accounts = accountManager.getAccountsByType(accountType);            
            if (accounts != null && accounts.length > 0) return accounts[0];
        } catch (Exception e) {
            Log.w(TAG, "getAccount error: " + e);
        }   
		return null;
	}
	
	/**
	 * Adds the account with its password and stores accountId as the auth token for the empty
	 * token type. It also sets the contacts upload flag to "true" in the account's user data.
	 */
	public static void createAccount(Context context, String accountName, String password, String accountId) { 
		final Account account = new Account(accountName, context.getString(R.string.account_type));
		AccountManager accountManager = AccountManager.get(context);
		accountManager.addAccountExplicitly(account, password, null);
		accountManager.setAuthToken(account, "", accountId);
		accountManager.setUserData(account, "contacts_sync_upload_contact_enable", "true");
	}
	
	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	/**
	 * Replies at once without starting a screen. With a stored password it returns the account
	 * name, the type and the fixed token "defaultToken". Without one it returns an empty bundle.
	 * The accountId token saved by createAccount is not read here.
	 */
	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options) {
		Bundle bundle;
		final AccountManager am = AccountManager.get(context);
		 
        final String password = am.getPassword(account);
        if (password != null) {
        	bundle = new Bundle();
        	bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        	bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        	bundle.putString(AccountManager.KEY_AUTHTOKEN, "defaultToken");
        	return bundle;
        }
        else bundle = new Bundle();
        return bundle;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options) {
		return null;
	}
	
	@Override
	public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
		Bundle result = new Bundle();
		// While shutdownSip() returns true, removal is refused with error code "001" and the
		// account_sync_progress text. Otherwise removal is allowed.
		if (VippieApplication.getSettings().shutdownSip()) {
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
			result.putString(AccountManager.KEY_ERROR_CODE, "001");
			result.putString(AccountManager.KEY_ERROR_MESSAGE, (String)context.getText(R.string.account_sync_progress));
		} else {
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
		}
		return result;
	}
}
