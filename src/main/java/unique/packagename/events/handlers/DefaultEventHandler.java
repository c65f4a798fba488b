/*
 * Links each changed event to the event named by its tag, which is used as a key. It first looks
 * the tag up among the events of the same batch. Only when the referenced event is absent from the
 * batch does it fetch it through the factory for the event's type and subtype.
 */
package unique.packagename.events.handlers;

import android.content.Context;
import android.text.TextUtils;

import java.util.TreeMap;

import unique.packagename.events.data.EventData;
import unique.packagename.events.factory.EventFactories;
import unique.packagename.events.sync.EventIndex;

final class DefaultEventHandler implements EventHandler
{

    @Override
    public final void processEntries(Context context, EventIndex changedEvents) {
        final TreeMap<String, EventData> eventMap = changedEvents.byKey;

        for (final EventData entry : eventMap.values()) {
            String refId = entry.tag;
            // Events with a null or empty tag refer to nothing and are left unchanged.
            if (!TextUtils.isEmpty(refId)) {
                EventData reference = eventMap.get(refId);
                if (reference != null) {
                    entry.setReplay(reference);
                } else {
                    // referenced event is not part of this batch, load it from storage
                    resolveEvent(context, entry);
                }

            }
        }
    }


    @Override
    public final void resolveEvent(final Context context, final EventData event) {
        // findEvent receives the whole event rather than just its tag, and whatever it returns is
        // stored through setReplay unchanged.
        EventData entry = EventFactories.getFactory(event.getType(), event.subType)
                .findEvent(context.getContentResolver(), event);
        event.setReplay(entry);
    }

}
