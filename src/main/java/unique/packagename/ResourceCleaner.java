package unique.packagename;

/**
 * What an activity gives up when it finishes. Each base activity keeps one and calls cleanup
 * (or release) from onPause once finishing; nothing is registered with it, so there is nothing to
 * give up yet.
 */
final class ResourceCleaner {

    void cleanup() {
    }

    void release() {
        cleanup();
    }
}
