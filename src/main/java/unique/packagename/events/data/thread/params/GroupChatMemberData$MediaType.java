package unique.packagename.events.data.thread.params;

/**
 * Set from the "v"/"video" and "a"/"audio" flags. NONE when neither equals 1.
 */
public enum GroupChatMemberData$MediaType {

    AUDIO,
    VIDEO,
    NONE;

}
