/*
 * Content observer that, on any change to what it watches, asks its fragment's adapter to redraw
 * the rows without re-querying; callbacks run on the handler it is given.
 */
package unique.packagename.messages;

import android.database.ContentObserver;
import android.os.Handler;

final class ThreadsObserver extends ContentObserver {
    final ThreadsFragment owner;

    ThreadsObserver(final ThreadsFragment owner, final Handler handler) {
        super( handler );
        this.owner = owner;
    }

    @Override
    public void onChange(final boolean selfChange) {
        super.onChange( selfChange );
        // The fragment creates the adapter before registering this observer, so adapter is set by
        // the first change.
        owner.adapter.notifyDataSetChanged();
    }
}
