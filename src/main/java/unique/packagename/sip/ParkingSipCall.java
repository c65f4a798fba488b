package unique.packagename.sip;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipCallException;
import com.jalvatra.sip.SipUri;

import java.util.Timer;

import unique.packagename.service.SipService;

/**
 * A call announced by a push message: it is placed with the push header so the caller's side
 * knows the callee woke up, and is ended by ParkingCallTimerTask if nothing happens before the
 * park time runs out.
 */
public final class ParkingSipCall extends com.jalvatra.calling.SipCall {

	/** How long a parked call waits before it is ended. */
	static final long PARK_TIME_MS = 30000L;

	private final String pushMessage;
	private Timer timer;

	public ParkingSipCall(SipUri uri, Contact contact, String pushMessage, boolean video) {
		super(uri, contact, video);
		this.pushMessage = pushMessage;
	}

	@Override
	public int start() throws SipCallException {
		int id = SipService.placeCallWithHeader(getUri(), isVideoRequested(), pushMessage);
		if (id < 0) {
			throw new SipCallException("ParkingSipCall: id < 0");
		}
		this.callId = id;
		synchronized (this) {
			timer = new Timer("ParkingSipCall");
			timer.schedule(new ParkingCallTimerTask(this, (byte) 0), PARK_TIME_MS);
		}
		return id;
	}

	/** Once the call is answered it is no longer parked. */
	@Override
	public void setState(int newState) {
		super.setState(newState);
		if (newState == 5) {
			cancelTimer();
		}
	}

	private synchronized void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void end(SipService service) {
		cancelTimer();
		super.end(service);
	}
}
