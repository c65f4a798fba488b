package unique.packagename.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SipService's deinit action (see createDeinitIntent) and schedules the teardown after
 * the intent's "delay".
 */
final class DeinitReceiver extends BroadcastReceiver {

    final SipService service;

    DeinitReceiver(SipService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SipService.deinitAction.equals(intent.getAction())) {
            service.scheduleDelayedInit(intent.getIntExtra("delay", 0));
        }
    }
}
