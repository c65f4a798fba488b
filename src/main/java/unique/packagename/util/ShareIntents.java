package unique.packagename.util;

import android.content.Intent;

/**
 * Passes content shared into the app (ACTION_SEND / ACTION_SEND_MULTIPLE) on from the launching
 * intent to the next screen.
 */
public final class ShareIntents {

    private ShareIntents() {
    }

    public static boolean isShareIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        return Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action);
    }

    /** Copies action, type and extras of a share intent; other intents are left alone. */
    public static void copyShareExtras(Intent from, Intent to) {
        if (isShareIntent(from)) {
            to.setAction(from.getAction());
            to.setType(from.getType());
            if (from.getExtras() != null) {
                to.putExtras(from.getExtras());
            }
        }
    }

    public static void copyShareData(Intent from, Intent to) {
        copyShareExtras(from, to);
    }
}
