/*
 * Caches the message text view of a plain message row, alongside the base holder's fields.
 */
package unique.packagename.events.entry;

import android.widget.TextView;

import unique.packagename.events.entry.callbacks.Releasable;

public final class PlainMessageHolder extends EntryHolder {

    public TextView text;

    public PlainMessageHolder(Releasable releasable) {
        super(releasable);
    }
}
