/*
 * Starts sharing from a dialog button. With a valid session it opens the feed dialog at once.
 * Otherwise it runs Facebook authorization first, and a LoginListener opens the feed dialog once
 * login completes.
 */
package unique.packagename.facebook;

import android.app.Activity;
import android.content.DialogInterface;

public final class FacebookLoginClickListener implements DialogInterface.OnClickListener {

  final Activity activity;
  final FacebookPoster poster;
  
  public FacebookLoginClickListener(
      FacebookPoster facebookPoster, Activity context) {
    poster = facebookPoster;
    activity = context;
  }


  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (!poster.facebook.isSessionValid()) {
      poster.facebook.authorize(
          activity, poster.permissions, -1,
          new LoginListener(
              poster, activity, new ShareFeedAction(this)));
    } else {
      poster.shareFeed(activity);
    }
  }
}
