package unique.packagename.widget.draglist;

/**
 * Told by DragSortListView where a dragged row was dropped: from and to are adapter positions,
 * to being the row's index once it is removed from "from" and put back in.
 */
public interface DropListener {
    void drop(int from, int to);
}
