package unique.packagename.widget.draglist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The row holder of DragSortListView: one child, the adapter's row. While a drag goes on the
 * holder may be taller than its row (the gap where the dragged row would land), the row then
 * sitting at the top or bottom of it as gravity says.
 */
class ItemView extends ViewGroup {
    int gravity = Gravity.TOP;

    ItemView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        View child = getChildAt(0);
        if (child == null) {
            setMeasuredDimension(width, 0);
            return;
        }
        if (child.isLayoutRequested() || child.getMeasuredWidth() != width) {
            measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        LayoutParams lp = getLayoutParams();
        int height = lp != null && lp.height > 0 ? lp.height : child.getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        int childHeight = child.getMeasuredHeight();
        int childTop = gravity == Gravity.BOTTOM ? getMeasuredHeight() - childHeight : 0;
        child.layout(0, childTop, getMeasuredWidth(), childTop + childHeight);
    }
}
