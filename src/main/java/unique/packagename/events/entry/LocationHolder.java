/*
 * Caches the map image, its cover overlay and the caption text of a location row. The date view
 * and image loader come from the base holder.
 */
package unique.packagename.events.entry;

import android.widget.ImageView;
import android.widget.TextView;

import unique.packagename.events.entry.callbacks.Releasable;

public final class LocationHolder extends EntryHolder {

    ImageView locationImage;
    ImageView cover;
    TextView messageText;

    public LocationHolder(Releasable releasable) {
        super(releasable);
    }
}
