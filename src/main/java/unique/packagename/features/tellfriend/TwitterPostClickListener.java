/*
 * On Yes in the Twitter dialog, starts the Tweet screen, which loads the invite into a web tweet
 * form.
 */
package unique.packagename.features.tellfriend;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class TwitterPostClickListener implements DialogInterface.OnClickListener {
    final ShareHelper shareHelper;
    final Activity activity;

    TwitterPostClickListener(ShareHelper shareHelper, Activity a) {
        this.shareHelper = shareHelper;
        activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The launch goes through the helper's activity rather than the application context, so
        // the intent needs no NEW_TASK flag.
        shareHelper.activity.startActivity(new Intent(activity.getApplicationContext(), Tweet.class));
    }
}
