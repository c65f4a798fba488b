/*
 * Limits where a drag can start in the codec list and turns off swipe removal. A drag starts only
 * where the base controller finds the drag handle and the touch lies right of the row's first
 * third.
 */
package unique.packagename.codec;

import android.view.MotionEvent;

import unique.packagename.widget.draglist.DragSortController;
import unique.packagename.widget.draglist.DragSortListView;

final class CodecDragController extends DragSortController {

    DragSortListView listView;
    final CodecActivity activity;

    public CodecDragController(CodecActivity activity, DragSortListView listView) {
        super(listView);
        this.activity = activity;
        removeEnabled = false;
        this.listView = listView;
    }

    @Override
    public final int dragPosition(MotionEvent ev) {
        int res = super.dragHandleHitPosition(ev);
        // For example, with a 900-pixel-wide list any touch at x 300 or less returns -1.
        int width = listView.getWidth();
        // touches in the left third of the row do not start a drag
        if (((int) ev.getX()) <= width / 3) {
            res = -1;
        }
        return res;
    }
}
