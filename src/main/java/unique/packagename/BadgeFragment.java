/*
 * Abstract list fragment that shows a positive count as text in a badge view and hides that badge
 * when the count is zero or negative.
 */
package unique.packagename;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public abstract class BadgeFragment extends BaseListFragment {
	
	private TextView badgeView;

	public BadgeFragment() {
		super();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getActivity();
	}

	/**
	 * A null badge view makes this a no-op; otherwise a count of 3 shows "3" and makes it visible,
	 * while 0 or -2 hides it.
	 */
	public final void setBadgeCount(int count) {
		if (count > 0) {
			String text = String.valueOf(count);
			if (badgeView != null) {
				badgeView.setText(text);
				badgeView.setVisibility(View.VISIBLE);
			}
		} else {
			if (badgeView != null) {
				badgeView.setVisibility(View.GONE);
			}
		}
	}
}
