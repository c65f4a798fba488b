/*
 * Keeps the file row's name, type label, icon and size views, so each bind can reuse them without
 * looking them up again.
 */
package unique.packagename.events.entry;

import android.widget.ImageView;
import android.widget.TextView;

import unique.packagename.events.entry.callbacks.Releasable;

public final class FileAttachmentHolder extends EntryHolder {

    public TextView fileName;
    public TextView type;
    public ImageView image;
    public TextView size;
    
    public FileAttachmentHolder(Releasable releasable) {
        super(releasable);
    }
    
}
