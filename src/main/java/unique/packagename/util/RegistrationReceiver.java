package unique.packagename.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvatra.log.Logger;

/**
 * Receives the alarm of a RegistrationScheduler and passes it to the scheduler's listener. It is
 * registered only while an alarm is pending.
 */
final class RegistrationReceiver extends BroadcastReceiver {
	private final RegistrationScheduler scheduler;
	private boolean registered;

	RegistrationReceiver(RegistrationScheduler scheduler) {
		this.scheduler = scheduler;
	}

	static void prepare(RegistrationReceiver receiver) {
		if (!receiver.registered) {
			receiver.scheduler.context.registerReceiver(receiver, new IntentFilter(RegistrationScheduler.ACTION));
			receiver.registered = true;
		}
	}

	static void reset(RegistrationReceiver receiver) {
		if (receiver.registered) {
			receiver.registered = false;
			try {
				receiver.scheduler.context.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				Logger.warn("RegistrationReceiver was not registered", e);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		scheduler.notifyListener(!intent.getBooleanExtra("force_unregister", false));
	}
}
