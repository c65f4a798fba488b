package unique.packagename.widget.draglist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to another place. The drag is started and steered by a
 * DragSortController (its touch listener and FloatViewManager): the picked-up row is drawn under
 * the finger (the float view) while a gap opens where it would land, and the list scrolls by
 * itself near its top and bottom edges. On release the adapter, when it is a DropListener, is told
 * the move; a row flung off sideways is removed through a RemoveListener adapter.
 *
 * Every row is wrapped in an ItemView (WrapperListAdapter), whose height makes the gap.
 */
public class DragSortListView extends ListView {

    /** Makes and drops the view drawn under the finger while a row is dragged. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        /** May move location (the float view's top left) as the finger moves to touch. */
        void onDragFloatView(View floatView, Point location, Point touch);

        void onDestroyFloatView(View floatView);
    }

    /** Told the adapter position of a row flung off the list. */
    public interface RemoveListener {
        void remove(int which);
    }

    /** Auto-scroll speed in pixels per millisecond for how deep (0 to 1) the drag is in the edge zone. */
    public interface ScrollProfile {
        float getSpeed(float depth);
    }

    static final int IDLE = 0;
    static final int REMOVING = 1;
    static final int DRAGGING = 4;
    private static final int REMOVE_DURATION = 150;
    /** The top and bottom fractions of the list where a drag scrolls it. */
    private static final float SCROLL_ZONE = 0.3f;

    int dragState = IDLE;
    /** List positions of the dragged row and of the place it would land. */
    int srcPos = INVALID_POSITION;
    int floatPos = INVALID_POSITION;
    /** The rows made taller for the gap. */
    int firstExpandedPos = INVALID_POSITION;
    int secondExpandedPos = INVALID_POSITION;

    View floatView;
    final Point floatLoc = new Point();
    int floatViewHeight;
    int floatViewHeightHalf;
    int floatViewMid;
    int touchY;
    private int downX;
    private int dragDeltaY;

    boolean flingOnRemove = true;
    float removeVelocityX;

    ScrollProfile scrollProfile = new ScrollProfile() {
        @Override
        public float getSpeed(float depth) {
            return 0.5f * depth;
        }
    };
    float upScrollStartY;
    float upScrollHeight;
    float downScrollStartY;
    float downScrollHeight;
    private final AutoScrollRunnable autoScroller = new AutoScrollRunnable(this);
    boolean blockLayoutRequests;

    private FloatViewManager floatViewManager;
    private DropListener dropListener;
    private RemoveListener removeListener;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    /** Wraps the adapter's rows; an adapter that is a DropListener or RemoveListener is told the moves. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        dropListener = null;
        removeListener = null;
        if (adapter instanceof DropListener) {
            dropListener = (DropListener) adapter;
        }
        if (adapter instanceof RemoveListener) {
            removeListener = (RemoveListener) adapter;
        }
        super.setAdapter(adapter == null ? null : new WrapperListAdapter(this, adapter));
    }

    public boolean isDragging() {
        return dragState == DRAGGING;
    }

    /** Picks up the row at the list position, touched at (x, y). */
    public boolean startDrag(int position, int x, int y) {
        if (dragState != IDLE || floatViewManager == null) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View picture = row == null ? null : floatViewManager.onCreateFloatView(position);
        if (picture == null) {
            return false;
        }
        floatView = picture;
        measureFloatView();
        srcPos = position;
        floatPos = position;
        firstExpandedPos = position;
        secondExpandedPos = position;
        downX = x;
        dragDeltaY = y - row.getTop();
        touchY = y;
        floatLoc.set(0, row.getTop());
        floatViewMid = floatLoc.y + floatViewHeightHalf;
        dragState = DRAGGING;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        requestLayout();
        invalidate();
        return true;
    }

    /** Moves the dragged row with the finger at (x, y). */
    public void dragTo(int x, int y) {
        if (dragState != DRAGGING) {
            return;
        }
        touchY = y;
        floatLoc.set(x - downX, y - dragDeltaY);
        floatViewManager.onDragFloatView(floatView, floatLoc, new Point(x, y));
        int lowest = getHeight() - getPaddingBottom() - floatViewHeight;
        floatLoc.y = Math.max(getPaddingTop(), Math.min(floatLoc.y, Math.max(getPaddingTop(), lowest)));
        floatViewMid = floatLoc.y + floatViewHeightHalf;
        updateFloatPosition();

        int minY = Math.min(y, floatViewMid + floatViewHeightHalf);
        int maxY = Math.max(y, floatViewMid - floatViewHeightHalf);
        if (minY > downScrollStartY) {
            scrollTowards(1);
        } else if (maxY < upScrollStartY) {
            scrollTowards(0);
        } else if (autoScroller.running) {
            autoScroller.stop();
        }
        invalidate();
    }

    private void scrollTowards(int direction) {
        if (autoScroller.running && autoScroller.direction != direction) {
            autoScroller.stop();
        }
        autoScroller.start(direction);
    }

    /** Drops the dragged row where its gap is, or, with remove, flings it off the list. */
    public boolean stopDrag(boolean remove) {
        return stopDragWithVelocity(remove, 0f);
    }

    public boolean stopDragWithVelocity(boolean remove, float velocityX) {
        if (dragState != DRAGGING) {
            return false;
        }
        autoScroller.stop();
        if (remove) {
            removeVelocityX = velocityX;
            new RemoveAnimator(this, REMOVE_DURATION).begin();
        } else {
            int from = srcPos - getHeaderViewsCount();
            int to = floatPos - getHeaderViewsCount();
            destroyFloatView();
            clearDrag();
            if (dropListener != null && from != to) {
                dropListener.drop(from, to);
            }
        }
        return true;
    }

    /** Puts the dragged row back where it was. */
    public void cancelDrag() {
        if (dragState == DRAGGING) {
            autoScroller.stop();
            destroyFloatView();
            clearDrag();
        }
    }

    private void clearDrag() {
        dragState = IDLE;
        srcPos = INVALID_POSITION;
        floatPos = INVALID_POSITION;
        firstExpandedPos = INVALID_POSITION;
        secondExpandedPos = INVALID_POSITION;
        requestLayout();
    }

    /**
     * The landing place is the number of other rows whose middle is above the middle of the float
     * view.
     */
    private void updateFloatPosition() {
        int headers = getHeaderViewsCount();
        int items = getCount() - headers - getFooterViewsCount();
        int first = getFirstVisiblePosition();
        int above = Math.max(0, first - headers);
        if (srcPos < first) {
            above--;
        }
        for (int i = 0; i < getChildCount(); i++) {
            int position = first + i;
            View child = getChildAt(i);
            if (position == srcPos || !(child instanceof ItemView) || ((ItemView) child).getChildCount() == 0) {
                continue;
            }
            View row = ((ItemView) child).getChildAt(0);
            if (child.getTop() + row.getTop() + row.getHeight() / 2 < floatViewMid) {
                above++;
            }
        }
        int landing = headers + Math.max(0, Math.min(above, items - 1));
        if (landing != floatPos) {
            floatPos = landing;
            firstExpandedPos = landing;
            secondExpandedPos = landing;
            requestLayout();
        }
    }

    void updateFloatView() {
        measureFloatView();
        invalidate();
    }

    private void measureFloatView() {
        if (floatView == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        floatView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
        floatViewHeight = floatView.getMeasuredHeight();
        floatViewHeightHalf = floatViewHeight / 2;
    }

    void destroyFloatView() {
        if (floatView != null) {
            if (floatViewManager != null) {
                floatViewManager.onDestroyFloatView(floatView);
            }
            floatView = null;
            invalidate();
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (floatView != null) {
            measureFloatView();
        }
    }

    @Override
    public void requestLayout() {
        if (!blockLayoutRequests) {
            super.requestLayout();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft() + floatLoc.x, floatLoc.y);
            floatView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float listHeight = h - getPaddingTop() - getPaddingBottom();
        upScrollStartY = getPaddingTop() + SCROLL_ZONE * listHeight;
        downScrollStartY = getPaddingTop() + (1f - SCROLL_ZONE) * listHeight;
        upScrollHeight = upScrollStartY - getPaddingTop();
        downScrollHeight = getPaddingTop() + listHeight - downScrollStartY;
    }

    private int rowHeight(View row) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (row.isLayoutRequested() || row.getMeasuredWidth() != width) {
            row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return row.getMeasuredHeight();
    }

    /**
     * Sizes a row holder for the drag: the dragged row's own place shrinks (or is the gap while
     * the row would land there), the row at the landing place grows by the gap, above it when
     * the row moves up and below it when it moves down.
     */
    void adjustItem(int position, ItemView item) {
        View row = item.getChildAt(0);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int gravity = Gravity.TOP;
        int visibility = View.VISIBLE;
        if ((dragState == DRAGGING || dragState == REMOVING) && srcPos != INVALID_POSITION) {
            if (position == srcPos) {
                visibility = View.INVISIBLE;
                height = floatPos == srcPos ? Math.max(floatViewHeight, 1) : 1;
            } else if (position == floatPos) {
                height = rowHeight(row) + floatViewHeight;
                gravity = floatPos < srcPos ? Gravity.BOTTOM : Gravity.TOP;
            }
        }
        row.setVisibility(visibility);
        item.gravity = gravity;
        ViewGroup.LayoutParams lp = item.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            item.setLayoutParams(lp);
        }
        item.requestLayout();
    }

    /** The height of the row holder when no gap is in it. */
    int baseHeight(int position, View item) {
        if (position == srcPos || !(item instanceof ItemView) || ((ItemView) item).getChildCount() == 0) {
            return 0;
        }
        return rowHeight(((ItemView) item).getChildAt(0));
    }

    /** After a flung row has left: the adapter is told, and the rows go back to their heights. */
    void finishRemove() {
        int which = srcPos - getHeaderViewsCount();
        destroyFloatView();
        clearDrag();
        if (removeListener != null) {
            removeListener.remove(which);
        }
    }

    /** After an auto-scroll step, the landing place is worked out again. */
    void scrolled(int movePosition, View moveItem) {
        updateFloatPosition();
        invalidate();
    }
}
