/*
 * Holds the views of one video row: thumbnail, duration, caption, loading bar, progress ring and
 * play button. newView fills them, and bindView checks the caption view for null.
 */
package unique.packagename.events.entry;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.widget.RoundedImageView;

public final class VideoViewHolder extends EntryHolder {
	TextView captionView;
    RoundedImageView thumbnail;
    ProgressBar loadingBar;
    DonutProgress progressRing;
    TextView durationView;
    
    View playButton;

    public VideoViewHolder(final Releasable entryContext) {
        super(entryContext);
    }
}
