/*
 * Relays SIP registration and call events to static hooks on BaseDialerFragment; registration
 * start and call end are ignored.
 */
package unique.packagename.dialer;

import com.jalvatra.sip.SipCallListener;

final class DialerSipCallListener implements SipCallListener {


    final BaseDialerFragment host;

    DialerSipCallListener(BaseDialerFragment host) {
        this.host = host;
    }

    @Override
    public final void onRegistrationSucceeded() {
        BaseDialerFragment.onRegistrationSucceeded();
    }

    @Override
    public final void onRegistrationStarted() {
    }

    @Override
    public final void onRegistrationFailed() {
        BaseDialerFragment.onRegistrationFailed();
    }

    @Override
    public final void onCallConnected() {
        BaseDialerFragment.onCallConnected();
    }

    @Override
    public final void onCallFailed(final int callType, final int code) {
        BaseDialerFragment.onCallFailed();
    }

    @Override
    public final void onCallEnded() {
    }
}
