/*
 * Keeps one statically initialised list of event handlers that starts with only the default
 * handler. Callers receive the live list itself, so changes made through it are seen by every
 * later caller.
 */
package unique.packagename.events.handlers;

import java.util.LinkedList;
import java.util.List;

public final class EventHandlerRegistry
{
    private static final List<EventHandler> handlers;

    static {
        handlers = new LinkedList<EventHandler>();
        handlers.add(new DefaultEventHandler());
    }

    public static List<EventHandler> getHandlers() {
        return handlers;
    }

}
