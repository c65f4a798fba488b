/*
 * Behaves like MessageEventFactory, but createEntry is final and always returns a plain message
 * entry.
 */
package unique.packagename.events.factory;

import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.PlainMessageEntry;

public final class DefaultMessageEventFactory extends MessageEventFactory {

	@Override
	public final EventEntry createEntry(){
		return new PlainMessageEntry();
	}

}
