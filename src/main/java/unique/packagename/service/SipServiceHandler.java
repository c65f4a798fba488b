package unique.packagename.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The engine thread's handler. Message 1 brings the engine up; 2 (sent delayed by
 * scheduleDelayedInit) and 3 (requestDeinit) tear it down.
 */
final class SipServiceHandler extends Handler {

    final SipService service;

    SipServiceHandler(SipService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                service.init();
                break;
            case 2:
            case 3:
                service.deinit();
                break;
        }
    }
}
