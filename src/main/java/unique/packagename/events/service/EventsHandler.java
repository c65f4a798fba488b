/*
 * Runs on the service's background looper and, for message 1, pushes pending event changes out
 * while a network is connected. It queries the events provider for rows marked dirty whose
 * process_timestamp is unset or already past. For each row it picks a factory from the type and
 * subtype columns, then sends incoming events and prepares the others. Rows with no matching
 * factory are logged and marked synced. Other message codes are ignored.
 */
package unique.packagename.events.service;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Date;

import unique.packagename.events.EventsColumns;
import unique.packagename.events.data.EventData;
import unique.packagename.events.factory.EventFactories;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.util.network.NetworkConnectionMonitor;

final class EventsHandler extends Handler {
    final EventsService service;

    public EventsHandler(EventsService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1:
                // The service sets connectionManager to null when it is destroyed, so a message
                // handled after that point does nothing.
                NetworkConnectionMonitor monitor = service.connectionManager;
                if (monitor != null) {
                    boolean isConnected = false;
                    if (monitor.currentNetwork != null) {
                        isConnected = monitor.currentNetwork.isConnected();
                    }
                    if (isConnected) {
                        Cursor cursor = service.getContentResolver().query(
                                EventsColumns.eventsUri,
                                EventsColumns.eventsProjection,
                                "dirty > 0 AND (process_timestamp is null OR process_timestamp < ?)",
                                new String[]{Long.toString(new Date().getTime())},
                                null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                EventData eventData;
                                // Columns 6 and 7 of eventsProjection are used as the type and
                                // subtype throughout this loop.
                                IEventFactory factory = EventFactories.getFactory(cursor.getInt(6), cursor.getInt(7));
                                if (factory == null) {
                                    EventData data = new EventData(cursor);
                                    String msg = "cannot bind a factory to type:" + cursor.getInt(6) + " and subtype:" + cursor.getInt(7) + " data:" + data;
                                    Log.w(EventsService.TAG, msg);
                                    // The row is handed to markSynced rather than left for the
                                    // factory path, since there is no factory to process it.
                                    data.markSynced(service);
                                } else {
                                    eventData = factory.newEventFromCursor(cursor);
                                    new StringBuilder("process event:").append(eventData);
                                    if (eventData.isIncoming()) {
                                        factory.send(service.getBaseContext(), eventData);
                                    } else {
                                        factory.prepare(service.getBaseContext(), eventData);
                                    }
                                }
                            }
                            cursor.close();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
