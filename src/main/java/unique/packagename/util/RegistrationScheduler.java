/*
 * Schedules one delayed registration attempt through AlarmManager. schedule prepares
 * RegistrationReceiver and sets an RTC_WAKEUP alarm that broadcasts ACTION. pendingIntent is
 * non-null while an alarm is pending, so only one is armed at a time. cancel and notifyListener
 * both clear that state and reset the receiver, and notifyListener then passes its flag to the
 * BooleanCallback.
 */
package unique.packagename.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.log.Logger;

import java.util.Calendar;

public class RegistrationScheduler {

	private BooleanCallback listener;
	private AlarmManager alarmManager;
	/**
	 * The broadcast action is this class's fully qualified name.
	 */
	static final String ACTION = RegistrationScheduler.class.getName();
	private PendingIntent pendingIntent;
	Context context;
	final RegistrationReceiver receiver = new RegistrationReceiver(this);

	public RegistrationScheduler(Context context) {
		this.context = context;
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	public final synchronized void setListener(BooleanCallback listener) {
		this.listener = listener;
	}

	public final synchronized void schedule(long delay) {

		// A call made while an alarm is already pending is only logged, so the earlier time stays
		// in effect.
		if (pendingIntent == null) {
			try {
				String.format("RegistrationScheduler scheduled registration after %d ms - forceUnregister:%b", delay,
						false);
				Logger.debug();

				Calendar cal = Calendar.getInstance();
				// The delay is applied to wall-clock time as int milliseconds; for example, 30000
				// sets the alarm 30 s from now.
				cal.add(Calendar.MILLISECOND, (int) delay);

				Intent i = new Intent(ACTION);
				i.putExtra("force_unregister", false);

				// FLAG_CANCEL_CURRENT with request code 1 replaces any earlier broadcast
				// PendingIntent for this action.
				PendingIntent pi = PendingIntent.getBroadcast(context, 1, i, PendingIntent.FLAG_CANCEL_CURRENT);

				RegistrationReceiver.prepare(receiver);
				alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
				// Set only after the alarm is armed. If any step throws, clearPending leaves the
				// state unscheduled so a later call can try again.
				pendingIntent = pi;
			} catch (Exception e) {
				new StringBuilder("RegistrationScheduler register after error: ").append(e);
				Logger.warn();
				clearPending();
			}
		} else {
			Logger.warn();
		}
	}

	public final synchronized void cancel() {

		if (pendingIntent != null) {
			try {
				alarmManager.cancel(pendingIntent);
			} catch (Exception e) {
				new StringBuilder("RegistrationScheduler registration timer cancel error: ").append(e);
				Logger.warn();
			}
			clearPending();
			Logger.debug();
		}
	}

	/**
	 * A registration failed and is not retried at once: try again in 30 s.
	 */
	public final void onFailure() {
		// Has no effect while another alarm is pending.
		schedule(30000L);
	}

	private void clearPending() {
		pendingIntent = null;
		RegistrationReceiver.reset(receiver);
	}

	synchronized void notifyListener(boolean refreshPresence) {

		// Cleared before the callback, so the listener can call schedule again from inside it.
		clearPending();

		BooleanCallback listener = this.listener;
		if (listener != null) {
			listener.onChanged(refreshPresence);
		}
	}
}
