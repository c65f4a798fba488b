/*
 * Row holder for call log entries, adding the duration and direction text views that
 * CallLogEntryType fills in.
 */
package unique.packagename.events.entry;

import android.widget.TextView;

import unique.packagename.events.entry.callbacks.Releasable;

public final class CallLogRowHolder extends EntryHolder {
    public TextView durationView;
    public TextView directionView;

    public CallLogRowHolder(Releasable callback) {
        super(callback);
    }
}
