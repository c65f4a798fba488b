/*
 * Groups lists of inbox, sent and deleted ids with a list of sync items. getItemNames copies the
 * item names, in list order, into a new list that is empty when there are no items.
 */
package unique.packagename.events.sync;

import java.util.ArrayList;
import java.util.List;

public final class SyncChanges {
    public List<Long> inboxIds = new ArrayList<Long>();
    public List<Long> sentIds = new ArrayList<Long>();
    public List<Long> deletedIds = new ArrayList<Long>();
    public List<SyncItem> items = new ArrayList<SyncItem>();
    
    public final List<String> getItemNames() {
    	List<String> strings;
    	if(this.items.isEmpty()) {
    		strings = new ArrayList<String>();
    	}else {
    		strings = new ArrayList<String>();
            for (SyncItem item : this.items) {
                strings.add(item.name);
            }
    	}
    	return strings;
    	
    }
}
