package unique.packagename.util;

/**
 * Fixed choices of this build of the app.
 */
public final class BuildChoices {

    /** The ways to invite a friend that the tell-a-friend screen offers: 0 SMS, 1 mail, 2 Facebook, 3 Twitter. */
    public static final int[] TELL_FRIEND_OPTIONS = {0, 1, 2, 3};

    private BuildChoices() {
    }
}
