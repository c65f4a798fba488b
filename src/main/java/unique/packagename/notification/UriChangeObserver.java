/*
 * Watches content changes and coalesces them into one delayed message (what = 1) on the service's
 * handler.
 */
package unique.packagename.notification;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

final class UriChangeObserver extends ContentObserver{
        final NotificationService service;

        public UriChangeObserver(NotificationService service, Handler handler) {
            super(handler);
            this.service = service;
        }

        @Override
        public final void onChange(boolean selfChange) {
            String tag = NotificationService.TAG;
        }

        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            // debounce: rebuild once changes settle
            service.handler.removeMessages(1);
            service.handler.sendEmptyMessageDelayed(1, 500L);
        }

    }
