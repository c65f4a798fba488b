/*
 * Reports the result of the feed dialog. A returned post id shows the success toast. If no post id
 * is returned, the not-done toast is shown instead.
 */
package unique.packagename.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import betlic.fortis.yungo.R;

public final class WallPostListener extends BaseFacebookListener {
  final FacebookPoster shareManager;
  
  public WallPostListener(FacebookPoster shareManager, Activity activity) {
    super(activity);
    this.shareManager = shareManager;
  }
  @Override
  public void onComplete(Bundle values) {
    // A missing post_id key gives null here, and that counts as not posted.
    final String postId = values.getString("post_id");
    if (postId != null) {
      Toast.makeText(activity, activity.getResources().getText(
          R.string.facebook_post_on_wall_done),
          Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(activity, activity.getResources().getText(
          R.string.facebook_post_on_wall_not_done),
          Toast.LENGTH_SHORT).show();
    }
  }
}
