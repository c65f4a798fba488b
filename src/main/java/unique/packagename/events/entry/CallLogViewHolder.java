/*
 * Keeps the widgets of one call log row so each bind skips repeated view lookups, plus the
 * CallLogEntryHandler that created it.
 */
package unique.packagename.events.entry;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import unique.packagename.events.entry.callbacks.Releasable;

public final class CallLogViewHolder extends EntryHolder {
    TextView statusText;
    ImageView typeIcon;
    ImageView actionButton;
    View rowView;

    ImageView videoButton;
    final CallLogEntryHandler owner;

    public CallLogViewHolder(final CallLogEntryHandler owner, final Releasable entryContext) {
        super(entryContext);
        this.owner = owner;
    }
}
