/*
 * A presence info whose only set field is the status given at construction.
 */
package unique.packagename.presence;

import unique.packagename.sip.PresenceInfo;

public final class PresenceEvent extends PresenceInfo {
	public PresenceEvent(int presenceStatus) {
		this.presenceStatus = presenceStatus;
	}
}
