/*
 * Holds the status text view of a voicemail row on top of the shared EntryHolder fields.
 */
package unique.packagename.events.entry;

import android.widget.TextView;

import unique.packagename.events.entry.callbacks.Releasable;

public final class VoicemailViewHolder extends EntryHolder {
    TextView statusText;

    public VoicemailViewHolder(final Releasable entryContext) {
        super(entryContext);
    }
}
