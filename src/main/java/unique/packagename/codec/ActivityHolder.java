package unique.packagename.codec;

/**
 * Holds the codec activity while its list is set up.
 */
final class ActivityHolder {
    /**
     * This is set once and never replaced.
     */
    final CodecActivity activity;

    ActivityHolder(CodecActivity activity) {
        this.activity = activity;
    }
}
