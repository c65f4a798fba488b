/*
 * Holder for file rows, adding the file name, size and progress views that FileEntry.newView looks
 * up.
 */
package unique.packagename.events.entry;

import android.widget.ProgressBar;
import android.widget.TextView;

import unique.packagename.events.entry.callbacks.Releasable;

public final class FileEntryHolder extends EntryHolder {
	public TextView fileNameView;
	public TextView sizeView;
	ProgressBar progressBar;

	public FileEntryHolder(Releasable entryContext) {
		super(entryContext);
	}

}
