/*
 * Holds one forwarding recipient: its SIP uri and the type that decides how each message is
 * rebuilt.
 */
package unique.packagename.messages.forward;

import com.jalvatra.sip.SipFormattedUri;

final class ForwardTarget {
    SipFormattedUri uri;
    int type;

    public ForwardTarget(SipFormattedUri uri, int type) {
        this.uri = uri;
        this.type = type;
    }
}
