/*
 * Builds, once in the static initializer, the tables that map an event type and subtype to the
 * EventEntry that renders it. Type 3 entries come from the contact factories and type 4 entries
 * from the group-chat factories, both keyed by subtype. Group chats also get a
 * GroupChatNotificationEntry for each notification SubType, and types 1 and 2 have fixed general
 * entries. getEntry picks a table by type, getEntries returns one table or the combined list, and
 * getPosition turns a type and subtype into an index in that same ordering.
 */
package unique.packagename.events.entry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unique.packagename.events.EventsContract.GroupChatNotification.SubType;
import unique.packagename.events.factory.EventFactories;
import unique.packagename.events.factory.IEventFactory;

public final class EntryProvider {
    /**
     * Insertion-ordered maps keep their keys and values in factory order, which the key lists and
     * getPosition depend on.
     */
    private static final LinkedHashMap<Integer, EventEntry> messageEntries = new LinkedHashMap();
    private static final List<Integer> messageKeys;
    private static final LinkedHashMap<Integer, EventEntry> groupChatEntries;
    static final List<Integer> groupChatKeys;
    private static final LinkedHashMap<Integer, EventEntry> generalEntries;
    private static final List<Integer> defaultKeys;
    /**
     * Maps each event type to the subtype keys it contributes. Types 1 and 2 share the one-key
     * defaultKeys list, giving each of them a single slot.
     */
    private static final LinkedHashMap<Integer, List<Integer>> keyGroups;
    private static final List<EventEntry> allEntries;

    /**
     * Types 3 and 4 are looked up by subtype, and every other type by the type alone in
     * generalEntries. A key that is not present returns null.
     */
    public static EventEntry getEntry(int eventType, int eventSubtype) {
        switch(eventType) {
            case 3:
                return messageEntries.get(Integer.valueOf(eventSubtype));
            case 4:
                return groupChatEntries.get(Integer.valueOf(eventSubtype));
            default:
                return generalEntries.get(Integer.valueOf(eventType));
        }
    }

    public static Collection<EventEntry> getEntries(Type entryType) {
        switch(entryType) {
            case MESSAGE:
                return messageEntries.values();
            case GROUP_CHAT:
                return groupChatEntries.values();
            default:
                return allEntries;
        }
    }

    public static int getPosition(Integer eventType, Integer eventSubtype, Type entryType) {
        switch(entryType) {
            case MESSAGE:
                // These positions index only their own table, and are -1 when the subtype is
                // absent.
                return messageKeys.indexOf(eventSubtype);
            case GROUP_CHAT:
                return groupChatKeys.indexOf(eventSubtype);
            default:
                // offset of the subtype across all key groups, in group order
                int position = 0;

                Map.Entry<Integer, List<Integer>> entry;
                // The sizes of groups before the match are summed by the loop update. With 5
                // message keys and 3 group-chat keys, type 1 with subtype 0 gives 5 + 3 + 0 = 8,
                // and type 2 gives 9. An unknown type yields the total of all sizes, and a subtype
                // missing from its group adds -1 from indexOf.
                for(Iterator<Map.Entry<Integer, List<Integer>>> iterator = keyGroups.entrySet().iterator(); iterator.hasNext(); position += entry.getValue().size()) {
                    entry = iterator.next();
                    if(entry.getKey().equals(eventType)) {
                        position += entry.getValue().indexOf(eventSubtype);
                        break;
                    }
                }

                return position;
        }
    }

    static {
        // messageEntries is created at its declaration, which runs before this block, so it can be
        // filled first.
        Iterator iterator = EventFactories.getContactFactories().entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry groupChatEntryMap = (Map.Entry)iterator.next();
            ((LinkedHashMap)messageEntries).put(groupChatEntryMap.getKey(), ((IEventFactory)groupChatEntryMap.getValue()).createEntry());
        }

        messageKeys = new ArrayList(messageEntries.keySet());
        groupChatEntries = new LinkedHashMap();
        iterator = EventFactories.getGroupChatFactories().entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry factoryEntry = (Map.Entry)iterator.next();
            ((LinkedHashMap)groupChatEntries).put(factoryEntry.getKey(), ((IEventFactory)factoryEntry.getValue()).createEntry());
        }

        SubType[] subTypes = SubType.values();
        int length = subTypes.length;

        for(int i = 0; i < length; ++i) {
            SubType subType = subTypes[i];
            // A subtype already supplied by a group-chat factory is overwritten with a
            // notification entry. LinkedHashMap keeps the original position of a replaced key.
            groupChatEntries.put(subType.getSubtype(), new GroupChatNotificationEntry());
        }

        groupChatKeys = new ArrayList(groupChatEntries.keySet());
        generalEntries = new LinkedHashMap();
        generalEntries.put(Integer.valueOf(1), new CallLogEntryType());
        generalEntries.put(Integer.valueOf(2), new VoicemailEntryHandler());
        defaultKeys = new ArrayList();
        defaultKeys.add(Integer.valueOf(0));
        keyGroups = new LinkedHashMap();
        keyGroups.put(Integer.valueOf(3), messageKeys);
        keyGroups.put(Integer.valueOf(4), groupChatKeys);
        keyGroups.put(Integer.valueOf(1), defaultKeys);
        keyGroups.put(Integer.valueOf(2), defaultKeys);
        // Order here is message, then group chat, then general entries, as in keyGroups, so an ALL
        // position from getPosition indexes this list.
        allEntries = new ArrayList();
        allEntries.addAll(messageEntries.values());
        allEntries.addAll(groupChatEntries.values());
        allEntries.addAll(generalEntries.values());
    }

    public enum Type {
        ALL,
        MESSAGE,
        GROUP_CHAT
    }
}
