/*
 * Holds the static registries that map numeric event types to their factory instances and the
 * ordered parser lists, all filled once in the static block when the class loads. getFactory
 * resolves a factory in two levels: message type 3 and 4 select the contact or group-chat map
 * keyed by call type, and any other message type is looked up directly in the call map. The
 * attachment handlers, primary and secondary lists reuse some of these instances, but handlers and
 * each map create their own. Every getter returns the shared collection itself, not a copy, so a
 * caller's change affects every later lookup.
 */
package unique.packagename.events.factory;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import unique.packagename.events.EventsContract.GroupChatNotification.SubType;
import unique.packagename.events.data.parser.ContactEventDataParser;
import unique.packagename.events.data.parser.EventDataParser;
import unique.packagename.events.data.parser.GroupChatEventDataParser;
import unique.packagename.events.data.parser.MessageDataParser;
import unique.packagename.events.data.parser.SimpleDataParser;
import unique.packagename.events.data.parser.VoiceMailDataParser;

public final class EventFactories {
    /**
     * Attachment handlers exist only for message types 3 and 4; getHandler returns null for any
     * other type.
     */
    private static final LinkedHashMap<Integer, AttachmentEventFactory> handlers = new LinkedHashMap<Integer, AttachmentEventFactory>();
    // Type to factory
    private static final LinkedHashMap<Integer, IEventFactory> callFactories;
    /**
     * Keyed by call type and used when message type is 3; key 0 maps to the default message
     * factory, and 1 to 7 to the location, image, video, audio, contact card, file and link
     * factories.
     */
    private static final LinkedHashMap<Integer, IEventFactory> contactFactories;
    /**
     * Keyed by call type and used when message type is 4; it holds the same attachment kinds as
     * the contact map but as separate instances.
     */
    private static final LinkedHashMap<Integer, IEventFactory> groupChatFactories;
    private static final List<IEventFactory> primaryFactories;
    private static final List<IEventFactory> secondaryFactories;
    // converters
    private static final List<EventDataParser> parsers;
    private static final List<EventDataParser> fallbackParsers;

    static {
        handlers.put(3, new MessageEventFactory());
        handlers.put(4, new GroupChatEventFactory());

        callFactories = new LinkedHashMap<Integer, IEventFactory>();
        callFactories.put(1, new CallEventFactory());
        callFactories.put(3, new MessageEventFactory());
        callFactories.put(2, new VoicemailEventFactory());
        callFactories.put(4, new GroupChatEventFactory());

        contactFactories = new LinkedHashMap<Integer, IEventFactory>();
        contactFactories.put(0, new DefaultMessageEventFactory());
        contactFactories.put(1, new LocationEventFactory());
        contactFactories.put(7, new LinkEventFactory());
        contactFactories.put(2, new ImageEventFactory());
        contactFactories.put(4, new AudioEventFactory());
        contactFactories.put(3, new VideoEventFactory());
        contactFactories.put(5, new ContactVCardEventFactory());
        contactFactories.put(6, new FileEventFactory());

        groupChatFactories = new LinkedHashMap<Integer, IEventFactory>();
        // One group-chat factory is added per SubType value first; the puts for keys 0 to 7 that
        // follow replace any SubType entry with the same key, and a replaced key keeps its
        // original position in iteration order.
        for (SubType type : SubType.values()) {
            groupChatFactories.put(type.getSubtype(), new GroupChatEventFactory());
        }
        groupChatFactories.put(0, new GroupChatEventFactory());
        groupChatFactories.put(1, new LocationEventFactory());
        groupChatFactories.put(2, new ImageEventFactory());
        groupChatFactories.put(4, new AudioEventFactory());
        groupChatFactories.put(7, new LinkEventFactory());
        groupChatFactories.put(3, new VideoEventFactory());
        groupChatFactories.put(5, new ContactVCardEventFactory());
        groupChatFactories.put(6, new FileEventFactory());

        primaryFactories = new LinkedList<IEventFactory>();
        // The group-chat factory comes before the message factory in this list, and both are the
        // very instances stored in the call map.
        primaryFactories.add(callFactories.get(4));
        primaryFactories.add(callFactories.get(3));
        secondaryFactories = new LinkedList<IEventFactory>();
        // Holds the contact-map attachment factories in the order 1, 2, 4, 7, 3, 5, 6; the default
        // factory at key 0 is left out.
        secondaryFactories.add(contactFactories.get(1));
        secondaryFactories.add(contactFactories.get(2));
        secondaryFactories.add(contactFactories.get(4));
        secondaryFactories.add(contactFactories.get(7));
        secondaryFactories.add(contactFactories.get(3));
        secondaryFactories.add(contactFactories.get(5));
        secondaryFactories.add(contactFactories.get(6));

        parsers = new LinkedList<EventDataParser>();
        parsers.add(new SimpleDataParser());
        parsers.add(new GroupChatEventDataParser());
        parsers.add(new MessageDataParser());
        fallbackParsers = new LinkedList<EventDataParser>();
        fallbackParsers.add(new ContactEventDataParser());
        fallbackParsers.add(new VoiceMailDataParser());
    }

    public static AttachmentEventFactory getHandler(Integer msgType) {
        return handlers.get(msgType);
    }

    public static LinkedHashMap<Integer, IEventFactory> getContactFactories() {
        return contactFactories;
    }

    public static LinkedHashMap<Integer, IEventFactory> getGroupChatFactories() {
        return groupChatFactories;
    }

    /**
     * For example, getFactory(3, 2) returns the contact map's image factory, getFactory(4, 5) the
     * group-chat contact card factory, and getFactory(2, 9) the voicemail factory because call
     * type is ignored there; an unknown key yields null.
     */
    public static IEventFactory getFactory(int msgType, int callType) {
        IEventFactory factory;
        switch (msgType) {
        case 3:
            factory = contactFactories.get(callType);
            break;
        case 4:
            factory = groupChatFactories.get(callType);
            break;
        default:
            factory = callFactories.get(msgType);
            break;
        }
        return factory;
    }

    public static List<IEventFactory> getPrimaryFactories() {
        return primaryFactories;
    }

    public static List<IEventFactory> getSecondaryFactories() {
        return secondaryFactories;
    }

    public static List<EventDataParser> getParsers() {
        return parsers;
    }

    public static List<EventDataParser> getFallbackParsers() {
        return fallbackParsers;
    }
}
