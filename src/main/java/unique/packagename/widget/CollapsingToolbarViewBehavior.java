/*
 * Moves a BaseActionBarView child in step with the AppBarLayout it depends on, as that app bar
 * collapses and expands. On each app bar change it works out how far the bar has collapsed from
 * its Y offset and total scroll range. It then blends the child's left margin and Y position
 * between their expanded and collapsed values. The margin dimensions are read lazily from
 * resources through the Context kept by the (Context, AttributeSet) constructor. Below API 21 the
 * child is also hidden while the bar is fully collapsed.
 */
package unique.packagename.widget;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import betlic.fortis.yungo.R;

public class CollapsingToolbarViewBehavior extends CoordinatorLayout.Behavior {

    private Context context;
    private int startMarginLeft;
    private int startMarginBottom;
    private int endMarginLeft;
    private int endMarginRight;
    private boolean hidden;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        BaseActionBarView headerView = (BaseActionBarView) child;

        // Zero means the value has not been loaded yet, so a dimension that really resolves to 0
        // is read again on every call.
        if (startMarginLeft == 0) {
            startMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_left);
        }

        if (endMarginLeft == 0) {
            endMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_left);
        }

        if (startMarginBottom == 0) {
            startMarginBottom = context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_bottom);
        }

        if (endMarginRight == 0) {
            endMarginRight = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_right);
        }

        // fraction of the app bar that is collapsed, 0 = expanded, 1 = fully collapsed
        final int maxScroll = ((AppBarLayout) dependency).getTotalScrollRange();
        // The app bar's Y goes negative as it scrolls up; for example Y = -100 with a scroll range
        // of 200 gives 0.5.
        final float percentage = Math.abs(dependency.getY()) / maxScroll;

        // Despite the X in its name, this is a vertical coordinate: the Y that puts the child's
        // bottom on the app bar's bottom edge, e.g. height 300, Y -100 and child height 56 give
        // 144.
        final float startX = dependency.getHeight() + dependency.getY() - headerView.getHeight();

        int actionBarHeight = 0;
        final TypedValue typedValue = new TypedValue();
        // If the theme has no actionBarSize, actionBarHeight stays 0 and heightDifference becomes
        // negative.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }

        float heightDifference = actionBarHeight - headerView.getHeight();
        // At 0 the child sits startMarginBottom above the bar's bottom; at 1 it shifts by half the
        // height difference, e.g. action bar 56 and child 40 give startX - 8.
        float startY = startX - (heightDifference * percentage)/2 - startMarginBottom * (1-percentage);

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) headerView.getLayoutParams();
        // endMarginLeft is added on top of the start margin rather than reached as a target, so a
        // fully collapsed bar gives start + end.
        lp.leftMargin = startMarginLeft + (int) ((endMarginLeft) * percentage);
        lp.rightMargin = endMarginRight;
        headerView.setLayoutParams(lp);

        headerView.setY(startY);

        if (Build.VERSION.SDK_INT < 21) {
            // hidden records the last visibility set, so setVisibility runs only on a change; the
            // exact == 1 test means the child hides only when fully collapsed.
            if (hidden && percentage < 1) {
                headerView.setVisibility(View.VISIBLE);
                hidden = false;
            } else if (!hidden && percentage == 1) {
                headerView.setVisibility(View.GONE);
                hidden = true;
            }

        }

        // Returning true tells CoordinatorLayout that the child's position or size was changed.
        return true;
    }

    public CollapsingToolbarViewBehavior(Context context, AttributeSet attrs) {
        this.context = context;
    }
}
