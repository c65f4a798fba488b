/*
 * Keeps only each login's presence status code in a private SharedPreferences file, keyed by the
 * login. Text, timestamps and contactId are ignored, and a login that was never stored reads back
 * as unknownPresence.
 */
package unique.packagename.presence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import unique.packagename.sip.PresenceInfo;

public final class PrefsPresenceStore implements PresenceStore {
    private SharedPreferences prefs;

    public PrefsPresenceStore(Context context) {
        this.prefs = context.getSharedPreferences("RlmiPresenceStorage", Context.MODE_PRIVATE);
    }

    @Override
    public final synchronized PresenceInfo getPresence(String remoteLogin, long contactId) {
        if (!prefs.contains(remoteLogin)) {
            return PresenceManager.unknownPresence;
        }
        // Rebuilds a PresenceEvent from the stored code alone; contains was checked above, so the
        // stored value is what comes back.
        return new PresenceEvent(prefs.getInt(remoteLogin, 3));
    }

    @Override
    public final synchronized void setPresences(Map<String, ? extends PresenceInfo> presenceData) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, ? extends PresenceInfo> entry : presenceData.entrySet()) {
                editor.putInt(entry.getKey(), entry.getValue().presenceStatus);
            }
            // apply updates the in-memory values at once and writes the file in the background.
            editor.apply();
        }
    }
}
