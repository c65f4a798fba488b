package unique.packagename.events.entry;

import android.widget.ImageView;
import android.widget.TextView;

import unique.packagename.events.entry.callbacks.Releasable;

public final class FileEntryHolder2 extends EntryHolder {

    public TextView fileName;
    public TextView type;
    public ImageView image;
    public TextView size;
    
    public FileEntryHolder2(Releasable releasable) {
        super(releasable);
    }
    
}
