/*
 * Caches the views of a gallery media tile. MediaEntry sizes image and selectionLayout to one
 * shared square, shows progress while a thumbnail loads, and shows or hides playButton depending
 * on the media kind.
 */
package unique.packagename.events.entry;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.widget.SquareImageView;

public final class MediaHolder extends EntryHolder {

    SquareImageView image;
    ProgressBar progress;
    ImageView playButton;
    LinearLayout selectionLayout;

    public MediaHolder(Releasable releasable) {
        super(releasable);
    }
}
