/*
 * Final subclass of PlainMessageEntry adding no members, so all behavior is inherited.
 */
package unique.packagename.events.entry;

public final class ChatEntry extends PlainMessageEntry {}
