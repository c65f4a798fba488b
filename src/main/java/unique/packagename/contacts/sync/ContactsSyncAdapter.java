/*
 * Runs one contacts sync pass for an account and reports its progress by broadcast. Each pass
 * broadcasts "start" and runs the uploader. It then broadcasts "fail" if the sync result has a
 * soft or hard error, which includes the IO-exception count the uploader raises, and "ok"
 * otherwise.
 */
package unique.packagename.contacts.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import unique.packagename.contacts.sync.provider.ContactsUploader;

public class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {
    private final static String TAG = ContactsSyncAdapter.class.getSimpleName();

    public ContactsSyncAdapter(Context context) {
        super(context, true);
    }
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        sendSyncStatus(account,"start");
        new ContactsUploader().runSync(getContext(),account,syncResult);
        if(syncResult.hasSoftError()||syncResult.hasHardError()){
            sendSyncStatus(account,"fail");
        }else{
            sendSyncStatus(account,"ok");
        }
    }

    private void sendSyncStatus(Account account,String flag){
        final AccountManager accountManager = AccountManager.get(getContext());
        // Only a successful pass writes the finished-sync user data, and the stored value is the
        // string "true".
        if(flag.equals("ok"))
            accountManager.setUserData(account,"betlic.fortis.yungo.CONTACTS_FINISHED_SYNC",true + "");
        // The same string serves as the intent action and as the extra key carrying the flag.
        Intent intent=new Intent("betlic.fortis.yungo.CONTACTS_SYNC");
        intent.putExtra("betlic.fortis.yungo.CONTACTS_SYNC",flag);
        getContext().sendBroadcast(intent);
    }


}
