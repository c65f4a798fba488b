package unique.packagename.widget.draglist;

import android.database.DataSetObserver;

/**
 * Passes changes of the adapter that DragSortListView wraps on to the wrapper, so the list
 * redraws its rows.
 */
final class AdapterObserver extends DataSetObserver {
    private final WrapperListAdapter wrapper;
    private final DragSortListView listView;

    AdapterObserver(WrapperListAdapter wrapper, DragSortListView listView) {
        this.wrapper = wrapper;
        this.listView = listView;
    }

    @Override
    public void onChanged() {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        listView.cancelDrag();
        wrapper.notifyDataSetInvalidated();
    }
}
