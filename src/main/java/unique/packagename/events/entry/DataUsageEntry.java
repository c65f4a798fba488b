/*
 * Shows one data-usage list row from an event cursor, as either a plain integer count or a
 * formatted size, depending on the mode given to the constructor. newView inflates the row and
 * stores the value TextView in the holder; bindView runs the base binding first and then fills
 * that TextView.
 */
package unique.packagename.events.entry;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.messages.StyleConfig;
import unique.packagename.util.StorageUtils;

public class DataUsageEntry extends EventEntry {

    /**
     * Chooses the source in bindView. 0 reads the named count column. Any other value reads a long
     * at fixed column position 25 and formats it with StorageUtils.formatSize.
     */
    private int mode = 0;

    @Override
    protected final EntryHolder createHolder(Releasable releasable) {
        return new DataUsageHolder(releasable);
    }

    public DataUsageEntry(int mode) {
        this.mode = mode;
    }

    @Override
    public final View newView(LayoutInflater layoutInflater, ViewGroup viewGroup, Cursor eventCursor, IEntryTypeProvider.ViewMode viewMode, Releasable releasable) {
        View view = inflateView(layoutInflater, eventCursor, R.layout.data_usage_list_row, viewMode, releasable);
        // The view's tag is cast to the holder type that createHolder returns, so the two must
        // stay in step.
        DataUsageHolder dataUsageHolder = (DataUsageHolder) view.getTag();
        dataUsageHolder.value = (TextView) view.findViewById(R.id.data_usage_value);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor eventCursor, StyleConfig searchHighlight, Releasable releasable) {
        super.bindView(view, context, eventCursor, searchHighlight, releasable);

        DataUsageHolder dataUsageHolder = (DataUsageHolder) view.getTag();

        if (mode == 0) {
            int index = eventCursor.getColumnIndex("count");
            // A cursor without a count column gives -1. The text is then left alone, so a reused
            // row keeps whatever value it showed before.
            if (index >= 0) {
                int value = eventCursor.getInt(index);
                dataUsageHolder.value.setText(String.valueOf(value));
            }
        } else {
            // This is read by position, not by name, so it depends on the cursor's column order.
            long value = eventCursor.getLong(25);
            dataUsageHolder.value.setText(StorageUtils.formatSize(value));
        }

    }
}
