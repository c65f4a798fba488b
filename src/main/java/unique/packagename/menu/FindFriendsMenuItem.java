/*
 * More-menu entry, titled by the more_search string, that starts FindFriendsActivity from the
 * hosting activity with an explicit intent and no extras.
 */
package unique.packagename.menu;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import betlic.fortis.yungo.R;

import unique.packagename.contacts.FindFriendsActivity;

public final class FindFriendsMenuItem implements MoreMenuItem {
	@Override
	public final int getIconId() {
		return R.drawable.find_friends;
	}

	@Override
	public final String getTitle(Resources resources) {
		return resources.getString(R.string.more_search);
	}

	@Override
	public final void onSelected(FragmentActivity activity) {
		activity.startActivity(new Intent(activity, FindFriendsActivity.class));
	}
}
