/*
 * Caches the value text view of a data-usage row, on top of the base holder's fields.
 */
package unique.packagename.events.entry;

import android.widget.TextView;

import unique.packagename.events.entry.callbacks.Releasable;

public final class DataUsageHolder extends EntryHolder {
    public TextView value;

    public DataUsageHolder(Releasable releasable) {
        super(releasable);
    }
}
