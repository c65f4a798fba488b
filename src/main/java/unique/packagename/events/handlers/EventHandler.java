/*
 * Contract for attaching referenced events: one method handles a single event and one handles a
 * whole batch of changed events.
 */
package unique.packagename.events.handlers;

import android.content.Context;

import unique.packagename.events.data.EventData;
import unique.packagename.events.sync.EventIndex;

public interface EventHandler
{

    void resolveEvent(final Context context, final EventData entry);

    void processEntries(final Context context, final EventIndex changedEvents);

}
