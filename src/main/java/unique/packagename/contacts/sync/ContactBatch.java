/*
 * Collects contact-provider operations and applies them as one batch against the contacts
 * authority. Callers queue operations with addOperation and then call execute. After a successful
 * apply, the queue is cleared, each URL in pendingImages has its cached avatar removed, and that
 * list is cleared too.
 */
package unique.packagename.contacts.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

import unique.packagename.util.imageloader.AppImageLoader;

public final class ContactBatch {
    public final ArrayList<ContentProviderOperation> operations;
    /**
     * Avatar URLs whose cached images are dropped only after a batch has been applied.
     */
    public final ArrayList<String> pendingImages;
    private final ContentResolver resolver;
    public Context context;
    private final static String TAG = ContactBatch.class.getSimpleName();
    public ContactBatch(Context context, ContentResolver resolver) {
        this.context = context;
        this.resolver = resolver;
        operations = new ArrayList<ContentProviderOperation>();
        pendingImages=new ArrayList<String>();
    }
    public final void addOperation(ContentProviderOperation op) {
        operations.add(op);
    }
    public final void execute() {
        // An empty queue returns without touching the provider, so callers can call execute
        // unconditionally.
        if (operations.size() == 0)
            return;
        try {
            StringBuilder sb=new StringBuilder();
            sb.append("pre execute with operations count:");
            sb.append(operations.size());
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
            operations.clear();
            if(!pendingImages.isEmpty()){
                for(String avatarUrl:pendingImages)
                    AppImageLoader.getInstance().removeCachedAvatar(avatarUrl);
                pendingImages.clear();
            }
        } catch (OperationApplicationException e) {
            // On failure the exception is logged and neither list is cleared, so the same
            // operations are submitted again by the next execute call.
            Log.e(TAG, " storing contact data failed", e);
        } catch (RemoteException e) {
            Log.e(TAG, " storing contact data failed", e);
        }
    }
}
