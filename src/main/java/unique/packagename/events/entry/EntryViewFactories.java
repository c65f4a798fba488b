/*
 * Builds a map from factory key to the renderer that each contact factory creates, once, when the
 * class is first initialised, and looks renderers up by subtype.
 */
package unique.packagename.events.entry;

import java.util.LinkedHashMap;
import java.util.Map;

import unique.packagename.events.factory.EventFactories;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.events.renderers.EventItemRenderer;

final class EntryViewFactories {
	
	static final LinkedHashMap<Integer, EventItemRenderer> viewFactories = new LinkedHashMap<Integer, EventItemRenderer>();
	
	static {
		Map<Integer, IEventFactory> eventFactories = EventFactories.getContactFactories();
		for (Map.Entry<Integer, IEventFactory> pair: eventFactories.entrySet()) {
			IEventFactory factory = pair.getValue();
			viewFactories.put(pair.getKey(), factory.createTask());
		}
	}

	EntryViewFactories() {
	
	}
	
	/**
	 * Returns null for a key that has no renderer.
	 */
	public static EventItemRenderer getViewFactory(Integer subtype) {
		return viewFactories.get(subtype);
	}
}
