/*
 * Lets a fragment supply its own action bar title. BaseFrameActivity and the fragment bases read
 * it, and a null result leaves the title as it was.
 */
package unique.packagename;

import android.content.Context;

public interface TitleProvider {
  String getTitle(Context context);
}
