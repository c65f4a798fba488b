/*
 * Lists the kinds of message thread filter; get maps an ordinal back, throwing when out of range.
 */
package unique.packagename.messages.model;

public enum MsgThreadsFilter {
    ALL,
    FREE,
    PAY,
    MESSAGES_ALL,
    MESSAGES_FREE,
    MESSAGES_PAY,
    GROUP_CHAT,
    RECENT
    ;

    public static MsgThreadsFilter get (int ordinal) {
        return values()[ordinal];
    }
}
