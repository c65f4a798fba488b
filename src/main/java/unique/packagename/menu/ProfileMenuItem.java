/*
 * More-menu entry that opens MyProfileActivity with startActivityForResult and request code 15, so
 * the result returns to the hosting activity's onActivityResult.
 */
package unique.packagename.menu;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import betlic.fortis.yungo.R;

import unique.packagename.features.profile.MyProfileActivity;

public final class ProfileMenuItem implements MoreMenuItem {
	@Override
	public final int getIconId() {
		return R.drawable.my_profile;
	}

	@Override
	public final String getTitle(Resources resources) {
		return resources.getString(R.string.more_my_profile);
	}

	@Override
	public final void onSelected(FragmentActivity activity) {
		activity.startActivityForResult(
				new Intent(activity, MyProfileActivity.class), 15);
	}
}
