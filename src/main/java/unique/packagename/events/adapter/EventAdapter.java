/*
 * Binds rows of an event cursor to list item views. For each row it finds the matching entry type
 * from the row's integer type and subtype columns, then hands view creation, binding and clicks to
 * that entry. The constructor collects a binder from each entry the provider lists and skips null
 * ones. newView gives entries the shared default binder, while bindView gives each entry its own
 * collected binder. releaseBinders releases every collected binder plus the default one once the
 * adapter is no longer needed.
 */
package unique.packagename.events.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.events.entry.callbacks.AttributeStore;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.messages.StyleConfig;

public final class EventAdapter extends CursorAdapter
{
    private IEntryTypeProvider typeProvider;
    private final StyleConfig callbacks;

    /**
     * Keyed by entry instance and filled only in the constructor, so an entry whose binder was
     * null, or that getEntry returns without listing it, gets null from this map in bindView.
     */
    private Map<EventEntry, Releasable> viewBinders = new HashMap<EventEntry, Releasable>();
    private Releasable defaultBinder = new AttributeStore();
    private LayoutInflater inflater;

    public EventAdapter(Context context, IEntryTypeProvider typeProvider) {
        this(context, typeProvider, null);
    }

    public EventAdapter(Context context, IEntryTypeProvider typeProvider, StyleConfig callbacks) {
        // Starts with no cursor and flags 0, so rows appear only after a cursor is supplied
        // through CursorAdapter's cursor-changing methods.
        super(context, null, 0);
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
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // columns 6 and 7 hold the event type and subtype
        Integer eventType = Integer.valueOf(cursor.getInt(6));
        Integer subType = Integer.valueOf(cursor.getInt(7));

        EventEntry entry = typeProvider.getEntry(eventType, subType);
        return entry.newView(inflater, parent, cursor, typeProvider.getViewMode(), defaultBinder);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        Integer eventType = Integer.valueOf(cursor.getInt(6));
        Integer subType = Integer.valueOf(cursor.getInt(7));

        EventEntry entry = typeProvider.getEntry(eventType, subType);
        entry.bindView(view, context, cursor, callbacks, viewBinders.get(entry));
    }

    /**
     * Reads the row at position from the cursor, resolves its entry the same way as bindView, and
     * forwards the click to that entry with the activity.
     */
    public final void bindItemForActivity(int position, View view, Activity activity) {
        Cursor cursor = (Cursor) getItem(position);

        Integer eventType = Integer.valueOf(cursor.getInt(6));
        Integer subType = Integer.valueOf(cursor.getInt(7));

        EventEntry entry = typeProvider.getEntry(eventType, subType);
        Releasable binder = viewBinders.get(entry);

        entry.onEntryClick(view, activity);
    }

    @Override
    public final int getItemViewType(int position) {
        Cursor cursor = (Cursor) getItem(position);
        Integer eventType = Integer.valueOf(cursor.getInt(6));
        Integer subType = Integer.valueOf(cursor.getInt(7));

        // The provider's index must lie from 0 to getViewTypeCount() minus 1, as the list requires
        // when it recycles views by type.
        return typeProvider.getPosition(eventType, subType, cursor);
    }

    @Override
    public final int getViewTypeCount() {
        return typeProvider.getViewTypeCount();
    }

    public final void releaseBinders() {
        for (Releasable binder : viewBinders.values()) {
            binder.release();
        }
        // The default binder is released here too, because it is shared by all views created in
        // newView.
        defaultBinder.release();
    }
}
