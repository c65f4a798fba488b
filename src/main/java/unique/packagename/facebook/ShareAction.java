/*
 * A deferred step that LoginListener runs with the activity after login.
 */
package unique.packagename.facebook;

import android.app.Activity;

public interface ShareAction {
  public void perform(Activity activity);
}
