/*
 * Gives the same per-row dispatch to event entries as a cursor event adapter, but on top of
 * BaseCursorAdapter. Rows the base class reports as view type 0 keep that type, and every entry
 * view type is shifted up by one. Before a view is created, the public settings listener is
 * assigned to the chosen entry. formatDate turns a timestamp given as a string of epoch
 * milliseconds into a month, day and year label.
 */
package unique.packagename.events.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import unique.packagename.events.entry.EntryClickListener;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.events.entry.callbacks.AttributeStore;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.messages.StyleConfig;
import unique.packagename.util.BaseCursorAdapter;

public final class TimestampEventAdapter extends BaseCursorAdapter
{

    /**
     * Full month name, two-digit day and four-digit year, in the default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
    private final StyleConfig callbacks;

    /**
     * Must be set before rows are created, because newView copies it onto each entry at that
     * moment.
     */
    public EntryClickListener settings;

    private LayoutInflater inflater;
    public IEntryTypeProvider typeProvider;
    public Map<EventEntry, Releasable> viewBinders = new HashMap<EventEntry, Releasable>();
    public Releasable defaultBinder = new AttributeStore();

    public TimestampEventAdapter(Context context, IEntryTypeProvider typeProvider) {
        this(context, typeProvider, null);
    }

    public TimestampEventAdapter(Context context, IEntryTypeProvider typeProvider, StyleConfig callbacks) {
        super(context);
        this.typeProvider = typeProvider;
        this.callbacks = callbacks;

        for (EventEntry entry : typeProvider.getEntries()) {
            Releasable binder = entry.getEntryContext();
            if (binder != null) {
                viewBinders.put(entry, binder);
            }
        }

        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup view) {
        // columns 6 and 7 hold the event type and subtype
        Integer eventType = Integer.valueOf(cursor.getInt(6));
        Integer subType = Integer.valueOf(cursor.getInt(7));

        EventEntry entry = typeProvider.getEntry(eventType, subType);
        // Entries are shared instances, so every row of one type sees the listener last assigned
        // here, and a null settings clears it.
        entry.listener = settings;
        return entry.newView(inflater, view, cursor, this.typeProvider.getViewMode(), this.defaultBinder);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {

        Integer eventType = Integer.valueOf(cursor.getInt(6));
        Integer subType = Integer.valueOf(cursor.getInt(7));

        EventEntry entry = typeProvider.getEntry(eventType, subType);
        entry.bindView(view, context, cursor, callbacks, viewBinders.get(entry));

    }

    @Override
    public final String formatDate(Object timestamp) {
        String date = null;

        if (timestamp != null) {
            // Expects a String of digits: a non-numeric string throws NumberFormatException, while
            // a null timestamp returns null without parsing.
            long timestampMillis = Long.parseLong((String) timestamp);
            date = dateFormat.format(timestampMillis);
        }

        return date;
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 0 from the base class passes through unchanged. Other rows map to 1 plus the
        // provider index, so provider index 2 becomes view type 3.
        if (super.getItemViewType(position) == 0) {
            return 0;
        } else {
            Cursor cursor = (Cursor) getItem(position);

            Integer eventType = Integer.valueOf(cursor.getInt(6));
            Integer subType = Integer.valueOf(cursor.getInt(7));
            return 1 + typeProvider.getPosition(eventType, subType, cursor);
        }
    }

    @Override
    public final int getViewTypeCount() {
        // The extra type covers the base class's type 0 rows and matches the shift in
        // getItemViewType.
        return 1 + typeProvider.getViewTypeCount();
    }


}
