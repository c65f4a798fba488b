/*
 * More-menu entry for the dialpad, shown with the selected keypad icon; selecting it always starts
 * DialerFragmentActivity with an explicit intent, whatever activity hosts the menu.
 */
package unique.packagename.menu;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import betlic.fortis.yungo.R;

import unique.packagename.dialer.DialerFragmentActivity;

public final class DialpadMenuItem implements MoreMenuItem {
	@Override
	public final int getIconId() {
		return R.drawable.keypad_selected;
	}

	@Override
	public final String getTitle(Resources resources) {
		return resources.getString(R.string.more_dialpad);
	}

	@Override
	public final void onSelected(FragmentActivity activity) {
		activity.startActivity(new Intent(activity, DialerFragmentActivity.class));
	}
}
