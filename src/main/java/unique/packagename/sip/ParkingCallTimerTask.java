/*
 * When the timer fires, passes the parked call's end(service) to the ServiceDispatcher singleton
 * as a ServiceTask, so the call is ended with the SipService that the dispatcher supplies.
 */
package unique.packagename.sip;

import java.util.TimerTask;

import unique.packagename.service.ServiceDispatcher;
import unique.packagename.service.ServiceTask;
import unique.packagename.service.SipService;

final class ParkingCallTimerTask extends TimerTask {
	final ParkingSipCall call;

	private ParkingCallTimerTask(ParkingSipCall call) {
		this.call = call;
	}

	// package-level entry point used by ParkingSipCall
	ParkingCallTimerTask(ParkingSipCall call, byte marker) {
		// The marker byte is ignored and only selects this constructor.
		this(call);
	}

	@Override
	public final void run() {
		ServiceDispatcher.getInstance().post(new ServiceTask() {
			@Override
			public final void execute(SipService service) {
				call.end(service);
			}
		});
	}
}
