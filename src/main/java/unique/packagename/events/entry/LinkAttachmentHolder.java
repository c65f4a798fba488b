/*
 * Caches the child views of a link-preview message row. LinkAttachmentEntry fills these fields in
 * newView and writes to them on each bind. The attachment container comes from the base holder.
 */
package unique.packagename.events.entry;

import android.widget.ImageView;
import android.widget.TextView;

import unique.packagename.events.entry.callbacks.Releasable;

public final class LinkAttachmentHolder extends EntryHolder {

    ImageView image;
    TextView headline;
    TextView description;
    TextView url;
    TextView messageBody;

    public LinkAttachmentHolder(Releasable releasable) {
        super(releasable);
    }
}
