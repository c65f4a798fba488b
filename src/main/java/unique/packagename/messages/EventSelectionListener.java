/*
 * Callback through which a hosting activity receives the one thread picked from a list in
 * single-pick mode.
 */
package unique.packagename.messages;

import unique.packagename.events.data.EventData;

public interface EventSelectionListener {
    public void onEventSelected(EventData eventData);
}
