/*
 * Holds the title, icon, seek bar and progress bar views of one audio entry row, and passes its
 * entry context to EntryHolder.
 */
package unique.packagename.events.entry;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import unique.packagename.events.entry.callbacks.Releasable;

public final class AudioViewHolder extends EntryHolder {
	TextView titleText;
	ImageView iconView;
	SeekBar seekBar;
	ProgressBar progressBar;
	
	public AudioViewHolder(final Releasable entryContext) {
		super(entryContext);
	}
}
