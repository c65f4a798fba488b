/*
 * Callback for a SIP INFO body and the URI it came from.
 */
package unique.packagename.sip;

import com.jalvatra.sip.SipUri;

public interface SipMessageListener {
	void onSipInfo(SipUri from, String body);
}
