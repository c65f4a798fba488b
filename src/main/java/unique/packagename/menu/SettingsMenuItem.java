/*
 * More-menu entry that starts SettingsActivity with an explicit intent; unlike the help and
 * account entries, it logs no analytics event.
 */
package unique.packagename.menu;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import betlic.fortis.yungo.R;

import unique.packagename.settings.SettingsActivity;

public final class SettingsMenuItem implements MoreMenuItem {
	@Override
	public final int getIconId() {
		return R.drawable.settings;
	}

	@Override
	public final String getTitle(Resources resources) {
		return resources.getString(R.string.more_settings);
	}

	@Override
	public final void onSelected(FragmentActivity activity) {
		activity.startActivity(new Intent(activity, SettingsActivity.class));
	}
}
