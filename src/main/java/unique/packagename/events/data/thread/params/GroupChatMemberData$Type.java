package unique.packagename.events.data.thread.params;

/**
 * The ordinal is parceled, with -1 standing for no type.
 */
public enum GroupChatMemberData$Type {

    MEMBER,
    GUEST;

}
