/*
 * Hosts one AccountAuthenticator, built in onCreate, and returns its binder to every client that
 * binds.
 */
package unique.packagename.contacts.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service for android account authenticator manager
 */
public class AccountAuthenticatorService extends Service {
	
	private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new AccountAuthenticator(this);
    }

    @Override
	public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
	}
}
