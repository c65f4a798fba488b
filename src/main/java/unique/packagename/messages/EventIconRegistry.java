/*
 * Builds, once at class load, a map from each contact event type key to the renderer its factory's
 * createTask returns, in the factories' iteration order; getEventIcon returns null for a type with
 * no entry.
 */
package unique.packagename.messages;

import java.util.LinkedHashMap;
import java.util.Map;

import unique.packagename.events.factory.EventFactories;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.events.renderers.EventItemRenderer;

final class EventIconRegistry {
    static final LinkedHashMap<Integer, EventItemRenderer> eventIcons;
    static {
        eventIcons = new LinkedHashMap<>();
        for (Map.Entry<Integer, IEventFactory> entry : EventFactories.getContactFactories().entrySet()) {
            eventIcons.put(entry.getKey(), entry.getValue().createTask());
        }
    }

    EventIconRegistry() {
    }

    public static EventItemRenderer getEventIcon(Integer type) {
        return eventIcons.get(type);
    }
}
