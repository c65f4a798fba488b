/*
 * The share step run after login. It reaches the poster through the click listener that started
 * login and opens the feed dialog.
 */
package unique.packagename.facebook;

import android.app.Activity;

final class ShareFeedAction implements ShareAction {
  final FacebookLoginClickListener listener;

  ShareFeedAction(FacebookLoginClickListener facebookLoginClickListener) {
    listener = facebookLoginClickListener;
  }

  @Override
  public void perform(Activity activity) {
    listener.poster.shareFeed(activity);
  }
}
