/*
 * Caches display names by source number, filled through the listener's save callback; call release
 * only after the last save, because it sets the map to null.
 */
package unique.packagename.events.entry.callbacks;

import java.util.HashMap;

import unique.packagename.events.ContactNameSaver;

public final class AttributeStore implements Releasable {

    public HashMap<String, String> attributes = new HashMap<String, String>();

    public ContactNameSaver listener = new ContactNameSaver() {
        @Override
        public final void save(String sourceNumber, String displayName) {
            attributes.put(sourceNumber, displayName);
        }
    };

    @Override
    public final void release() {
        attributes = null;
    }
}
