/*
 * Runs the periodic refresh on the thread of the looper it was created on: each MSG_ID message
 * calls refresh on every tab fragment of ContactsFragment. The fragment is held weakly, so queued
 * messages do not keep it alive, and they do nothing once it has been collected.
 */
package unique.packagename.contacts.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class RefreshHandler
    extends Handler
{
    static final int MSG_ID = 1;
    private WeakReference<ContactsFragment> ownerRef;

    public RefreshHandler(ContactsFragment owner)
    {
        ownerRef = new WeakReference<ContactsFragment>(owner);
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        switch (msg.what)
        {
            case MSG_ID:
                ContactsFragment owner = ownerRef.get();
                if (owner == null)
                {
                    break;
                }
                // Goes through the adapter's own instances, which are the ones the pager shows.
                for (int i = 0; i < owner.pagerAdapter.getCount(); ++i)
                {
                    ((ContactsListFragment) owner.pagerAdapter.getItem(i)).refresh();
                }
                break;
        }
    }
}
