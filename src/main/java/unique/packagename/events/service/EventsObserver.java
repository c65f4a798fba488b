/*
 * Watches the events URI and debounces changes into the service handler. Each change drops any
 * queued message 1 and queues a fresh one 500 ms later, so a burst of writes leads to one
 * processing pass.
 */
package unique.packagename.events.service;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

final class EventsObserver extends ContentObserver {
    final EventsService service;

    public EventsObserver(EventsService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public final void onChange(boolean selfUpdate) {
        String tag = EventsService.TAG;
    }

    @Override
    public final void onChange(boolean selfUpdate, Uri change) {
        service.handler.removeMessages(1);
        service.handler.sendEmptyMessageDelayed(1, 500L);
    }
}
