/*
 * Handles call-log events, which carry no files: it builds call event data and log entries, and
 * both send and prepare do nothing but mark the event synced. Loading, lookup, rendering, parsing
 * and status notification are not provided, and callers get null from those methods.
 */
package unique.packagename.events.factory;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import unique.packagename.events.data.CallEventData;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.parser.TextEventDataParser;
import unique.packagename.events.entry.CallLogEntryType;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.renderers.EventItemRenderer;

public final class CallEventFactory implements IEventFactory {

    @Override
    public final EventData newEvent() {
        return new CallEventData();
    }

    @Override
    public final EventData newEventFromCursor(Cursor cursor) {
        return new CallEventData(cursor);
    }

    @Override
    public final EventData copyEvent(EventData data) {
        return new CallEventData(data);
    }

    @Override
    public final List<EventData> loadEvents(ContentResolver cr, EventData pager) {
        // Always null, so callers must not iterate the result for call events.
        return null;
    }

    @Override
    public final EventEntry createEntry() {
        return new CallLogEntryType();
    }

    @Override
    public final EventItemRenderer createTask() {
        // No renderer exists for call events; a caller that draws events has to handle this null.
        return null;
    }

    @Override
    public final void send(Context context, EventData data) {
        // Nothing is transmitted; marking the event synced is the whole send step, and prepare
        // does the same.
        data.markSynced(context);
    }

    @Override
    public final void prepare(Context context, EventData data) {
        data.markSynced(context);
    }

    @Override
    public final void notifyStatus(Context context, EventData data, Status status, int error) {
    }

    @Override
    public final TextEventDataParser createParser() {
        return null;
    }

    @Override
    public final EventData findEvent(ContentResolver cr, EventData data) {
        return null;
    }
}
