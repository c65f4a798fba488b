/*
 * More-menu entry that switches the hosting screen to the contacts tab.
 */
package unique.packagename.menu;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import betlic.fortis.yungo.R;

import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.tabs.TabsFragmentActivity.Tabs;

public final class ContactsMenuItem implements MoreMenuItem {
	@Override
	public final int getIconId() {
		return R.drawable.contacts;
	}

	@Override
	public final String getTitle(Resources resources) {
		return resources.getString(R.string.more_contacts);
	}

	@Override
	public final void onSelected(FragmentActivity activity) {
		// Only a TabsFragmentActivity host reacts; in any other activity, selection is silently
		// ignored.
		if (activity instanceof TabsFragmentActivity) {
			((TabsFragmentActivity) activity).showTab(Tabs.TAB_CONTACTS);
		}
	}
}
