/*
 * Contract for reading one login's presence and storing presences for many logins at once.
 */
package unique.packagename.presence;

import java.util.Map;

import unique.packagename.sip.PresenceInfo;

public interface PresenceStore {
    PresenceInfo getPresence(String remoteLogin, long contactId);

    void setPresences(Map<String, ? extends PresenceInfo> presenceData);
}
