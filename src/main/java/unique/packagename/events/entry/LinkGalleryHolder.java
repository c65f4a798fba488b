/*
 * Caches the image and text views of a link gallery tile. LinkGalleryEntry assigns them in newView
 * and fills them in bindView.
 */
package unique.packagename.events.entry;

import android.widget.ImageView;
import android.widget.TextView;

import unique.packagename.events.entry.callbacks.Releasable;

public final class LinkGalleryHolder extends EntryHolder {

    ImageView image;
    TextView headline;
    TextView description;
    TextView url;

    public LinkGalleryHolder(Releasable releasable) {
        super(releasable);
    }
}
