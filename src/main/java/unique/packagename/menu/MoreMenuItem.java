/*
 * Contract for a single more-menu entry: an icon resource id, a title resolved from Resources, and
 * an action run on selection.
 */
package unique.packagename.menu;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

public interface MoreMenuItem {
	int getIconId();
	String getTitle(Resources resources);
	void onSelected(FragmentActivity activity);
}
