package unique.packagename.widget.draglist;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Starts and steers drags of a DragSortListView: set as the list's touch listener and float view
 * manager. A touch that goes down on a row's drag handle (the view with id dragHandleId; the whole
 * row when it is 0) picks the row up; the row then follows the finger and is dropped where the
 * finger is lifted. With removeEnabled, a row dragged more than half the list's width sideways is
 * flung off and removed instead.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    protected final DragSortListView listView;
    public int dragHandleId;
    public boolean removeEnabled;
    private final int[] location = new int[2];
    private final int[] listLocation = new int[2];

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    /**
     * The list position of the row a drag may start from for this touch, or -1 for none.
     */
    public int dragPosition(MotionEvent ev) {
        return dragHandleHitPosition(ev);
    }

    /**
     * The list position of the row whose drag handle is under the touch, or -1.
     */
    public int dragHandleHitPosition(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = listView.pointToPosition(x, y);
        int headers = listView.getHeaderViewsCount();
        int footerStart = listView.getCount() - listView.getFooterViewsCount();
        if (position == DragSortListView.INVALID_POSITION || position < headers || position >= footerStart) {
            return -1;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = dragHandleId == 0 ? row : row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return -1;
        }
        handle.getLocationOnScreen(location);
        listView.getLocationOnScreen(listLocation);
        Rect hit = new Rect(location[0] - listLocation[0], location[1] - listLocation[1], 0, 0);
        hit.right = hit.left + handle.getWidth();
        hit.bottom = hit.top + handle.getHeight();
        return hit.contains(x, y) ? position : -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int position = dragPosition(ev);
                return position != -1 && listView.startDrag(position, (int) ev.getX(), (int) ev.getY());
            }
            case MotionEvent.ACTION_MOVE:
                if (listView.isDragging()) {
                    listView.dragTo((int) ev.getX(), (int) ev.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (listView.isDragging()) {
                    boolean remove = removeEnabled && Math.abs(listView.floatLoc.x) > listView.getWidth() / 2;
                    listView.stopDrag(remove);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (listView.isDragging()) {
                    listView.cancelDrag();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** A picture of the row, which the list draws under the finger. */
    @Override
    public View onCreateFloatView(int position) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return null;
        }
        Bitmap picture = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(picture));
        ImageView floatView = new ImageView(listView.getContext());
        floatView.setImageBitmap(picture);
        return floatView;
    }

    /** Rows only move up and down, unless they may be flung off sideways. */
    @Override
    public void onDragFloatView(View floatView, Point location, Point touch) {
        if (!removeEnabled) {
            location.x = 0;
        }
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        if (floatView instanceof ImageView) {
            ((ImageView) floatView).setImageDrawable(null);
        }
    }
}
