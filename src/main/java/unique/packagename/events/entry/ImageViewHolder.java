/*
 * Holds the views an image-attachment row binds (cover and body images, loading spinner, donut
 * progress, caption), on top of the base holder built from the entry context.
 */
package unique.packagename.events.entry;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import unique.packagename.events.entry.callbacks.Releasable;

public final class ImageViewHolder extends EntryHolder {
    ImageView coverImage;
    ProgressBar loadingBar;
    DonutProgress progressView;
    ImageView bodyImage;
    TextView captionView;

    public ImageViewHolder(Releasable ctx) {
        super(ctx);
    }
}
