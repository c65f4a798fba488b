package unique.packagename.events.data.thread;

/**
 * Allowed kind of write for a thread. ThreadData defaults to INSERT_OR_UPDATE.
 */
public enum ThreadData$Operation {
    ONLY_INSERT,
    INSERT_OR_UPDATE;
}
