package unique.packagename.widget;

import android.database.DataSetObserver;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * Fills a layout with one child per item of the list view's adapter, again on every change.
 */
final class AdapterDataObserver extends DataSetObserver {
	private final LinearListView listView;
	private final LinearLayout container;

	AdapterDataObserver(LinearListView listView, LinearLayout container) {
		this.listView = listView;
		this.container = container;
	}

	@Override
	public void onChanged() {
		container.removeAllViews();
		Adapter adapter = listView.adapter;
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			container.addView(adapter.getView(i, null, container));
		}
	}

	@Override
	public void onInvalidated() {
		container.removeAllViews();
	}
}
