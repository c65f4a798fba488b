/*
 * Placeholder entry with icon id 0, a null title and no action on selection, which MenuItemList
 * uses as a spacer between groups.
 */
package unique.packagename.menu;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

public final class EmptyMenuItem implements MoreMenuItem {
	@Override
	public final int getIconId() {
		return 0;
	}

	@Override
	public final String getTitle(Resources resources) {
		return null;
	}

	@Override
	public final void onSelected(FragmentActivity activity) {
	}
}
