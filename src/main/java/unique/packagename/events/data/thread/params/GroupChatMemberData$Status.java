package unique.packagename.events.data.thread.params;

/**
 * The ordinal is stored in th_pa_data4 and defaults to 0, so the order must stay fixed. The letter
 * code is what JSON "s" carries.
 */
public enum GroupChatMemberData$Status {

    JOINED("j"),
    WAITING("w"),
    LEFT("l"),
    DELETED("d");

    private String status;

    private GroupChatMemberData$Status(String status) {
        this.status = status;
    }

    /**
     * Matches the letter code ignoring case. A null or unknown code returns null.
     */
    public static GroupChatMemberData$Status fromString(String code) {
        if (code != null) {
            for (GroupChatMemberData$Status groupChatMemberStatus : GroupChatMemberData$Status.values()) {
                if (code.equalsIgnoreCase(groupChatMemberStatus.status)) {
                    return groupChatMemberStatus;
                }
            }
        }
        return null;
    }
}
