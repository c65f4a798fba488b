package unique.packagename.service;

import android.os.Binder;

/**
 * Local binder: gives bound clients the service and its engine handler.
 */
final class SipServiceBinder extends Binder {

    final SipService service;
    final SipServiceHandler handler;

    SipServiceBinder(SipService service, SipServiceHandler handler) {
        this.service = service;
        this.handler = handler;
    }
}
