/*
 * Declares the operations every conversation event type provides: creating and copying its data,
 * giving the entry, renderer and parser that go with it, loading or finding stored events, and the
 * prepare, send and status-notification steps that move an event through processing.
 */
package unique.packagename.events.factory;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.parser.TextEventDataParser;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.renderers.EventItemRenderer;

/**
 * 
 * Abstraction for conversation events processing.
 *
 */
public interface IEventFactory {

    /**
     * Outcome passed to notifyStatus together with an int error code.
     */
    enum Status {
        OK,
        FAILED
    }

    EventData newEvent();

    /**
     * Implementations build the event from the row the cursor currently points at.
     */
    EventData newEventFromCursor(Cursor cursor);

    EventData copyEvent(EventData data);

    EventEntry createEntry();

    EventItemRenderer createTask();

    TextEventDataParser createParser();

    List<EventData> loadEvents(ContentResolver cr, EventData pager);

    EventData findEvent(ContentResolver cr, EventData data);

    void prepare(Context context, EventData data);

    void send(Context context, EventData data);

    void notifyStatus(Context context, EventData data, Status status, int error);
}
