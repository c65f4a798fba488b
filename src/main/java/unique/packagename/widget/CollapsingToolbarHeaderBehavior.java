/*
 * CoordinatorLayout behavior that moves, resizes and hides a HeaderView as an AppBarLayout
 * collapses. On each app bar change it derives a collapse fraction from the bar's offset and
 * scroll range. It slides the header's Y along with the bar. The left margin and text size keep
 * their start values for the first half of the scroll and are interpolated in the second half. The
 * header is hidden once the bar is fully collapsed.
 */
package unique.packagename.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.CoordinatorLayout.Behavior;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import betlic.fortis.yungo.R;

public class CollapsingToolbarHeaderBehavior extends Behavior {


    private Context context;

    private int startMarginLeft;
    private int endMarginLeft;
    private int startMarginBottom;
    private int endMarginRight;

    private float startTextSize;
    private float endTextSize;

    /**
     * Remembers whether the header was hidden at full collapse, so visibility changes only when
     * the fraction crosses 1.
     */
    private boolean collapsed;

    public CollapsingToolbarHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent,
                                   View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        HeaderView headerView = (HeaderView) child;

        // Dimensions load lazily on the first change, and a zero field means "not read yet". A
        // resource whose value really is zero is therefore read again on every call.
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
        // endTextSize is guarded by the startTextSize check, so it has to load before
        // startTextSize is set below; swapping the two blocks would leave it at zero.
        if (startTextSize == 0) {
            endTextSize = context.getResources().getDimensionPixelSize(R.dimen.header_view_end_text_size);
        }
        if (startTextSize == 0) {
            startTextSize = context.getResources().getDimensionPixelSize(R.dimen.header_view_start_text_size);
        }

        // ratioGone runs from 0 when expanded to 1 when collapsed; for example, y -150 with a
        // range of 300 gives 0.5.
        int maxScroll = ((AppBarLayout) dependency).getTotalScrollRange();
        //Fraction of the collapse transition that has taken place
        float ratioGone = Math.abs(dependency.getY()) / maxScroll;

        // The header starts aligned to the bar's bottom edge. It then moves up by half the
        // toolbar-to-header height gap, scaled by ratioGone, and by startMarginBottom, scaled by 1
        // - ratioGone, so the bottom margin fades out as the bar collapses.
        float transY = dependency.getY() + dependency.getHeight();

        transY -= headerView.getHeight();

        float heightDiff = getToolbarHeight(context) - headerView.getHeight();
        float expandedHeader = ratioGone * heightDiff / 2;

        float finalMargin = transY - expandedHeader;

        finalMargin -= startMarginBottom * (1f - ratioGone);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) headerView.getLayoutParams();

        // maxScroll / 2 is integer division, so a range of 301 switches at 150.
        if (Math.abs(dependency.getY()) < maxScroll / 2) {
            layoutParams.leftMargin = startMarginLeft;
            headerView.setTextSize(startTextSize);
        } else {
            // transLp runs from 0 to 1 over the second half. With a range of 300 and y -225 it is
            // (225-150)/150 = 0.5, which gives a left margin of startMarginLeft plus half of
            // endMarginLeft and a text size halfway between the start and end sizes.
            float transLp = (Math.abs(dependency.getY()) - (maxScroll / 2)) / Math.abs((maxScroll / 2));
            layoutParams.leftMargin = (int) (endMarginLeft * transLp) + startMarginLeft;

            float textTrans = endTextSize - startTextSize;
            headerView.setTextSize(startTextSize + (textTrans * transLp));
        }
        layoutParams.rightMargin = endMarginRight;

        headerView.setLayoutParams(layoutParams);
        headerView.setY(finalMargin);

        // Visibility changes only on transitions: it becomes GONE when ratioGone reaches exactly 1
        // and VISIBLE again once it drops below 1. Every path returns true.
        if (collapsed && ratioGone < 1) {
            headerView.setVisibility(View.VISIBLE);
            collapsed = false;
            return true;
        } else if (!collapsed && ratioGone == 1) {
            headerView.setVisibility(View.GONE);
            collapsed = true;
            return true;
        }
        return true;
    }

    //Calculates ActionBar height
    private int getToolbarHeight(Context context) {
        // Resolves the theme's actionBarSize into pixels and returns 0 if the theme does not
        // define it.
        final TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        return 0;
    }
}
