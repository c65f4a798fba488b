/*
 * Supplies an IntentFilter on demand, for registering broadcast receivers.
 */
package unique.packagename.features.profile;

import android.content.IntentFilter;

public interface IntentFilterProvider {

    IntentFilter getIntentFilter();

}
