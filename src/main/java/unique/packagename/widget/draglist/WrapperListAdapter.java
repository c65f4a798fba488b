/*
 * Wraps a ListAdapter for DragSortListView: every count, id, type and enabled query is passed
 * straight to the wrapped adapter, and getView puts each row the wrapped adapter builds inside an
 * ItemView container. An AdapterObserver is registered on the wrapped adapter in the constructor,
 * and the list view receives each container through adjustItem.
 */
package unique.packagename.widget.draglist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListAdapter;

final class WrapperListAdapter extends BaseAdapter {

	ListAdapter adapter;
	final DragSortListView listView;

	public WrapperListAdapter(final DragSortListView listView,
							  final ListAdapter listAdapter) {
		this.listView = listView;
		adapter = listAdapter;
		adapter.registerDataSetObserver(new AdapterObserver(this, listView));
	}

	public final long getItemId(final int position) {
		return adapter.getItemId(position);
	}

	public final Object getItem(final int position) {
		return adapter.getItem(position);
	}

	public final int getCount() {
		return adapter.getCount();
	}

	public final boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	public final boolean isEnabled(final int position) {
		return adapter.isEnabled(position);
	}

	public final int getItemViewType(final int position) {
		return adapter.getItemViewType(position);
	}

	public final int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	public final boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	public final boolean isEmpty() {

		return adapter.isEmpty();
	}

	public final View getView(final int position, View convertView, final ViewGroup parent) {
		View targetview, myitem = null;
		ItemView itemView;
		// A recycled view is expected to be one of these containers. Its first child is offered
		// back to the wrapped adapter for reuse and is swapped out only if a different view comes
		// back.
		if (convertView != null) {
			itemView = (ItemView) convertView;
			targetview = itemView.getChildAt(0);
			myitem = adapter.getView(position, targetview, listView);
			if (myitem != targetview) {

				if (targetview != null) {
					itemView.removeViewAt(0);
				}
				itemView.addView(myitem);
			}
		} else {
			myitem = adapter.getView(position, null, listView);

			if (myitem instanceof Checkable) {
				itemView = new CheckableItemView(listView.getContext());
			} else {
				itemView = new ItemView(listView.getContext());
			}

			itemView.setLayoutParams(
					new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT));
			itemView.addView(myitem);
		}
		// The header count is added to the position so that adjustItem gets the list's own
		// position, not the adapter's.
		listView.adjustItem(position +
				listView.getHeaderViewsCount(), itemView);

		return itemView;
	}
}
