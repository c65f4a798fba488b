package unique.packagename.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The media picker's pager between its album and grid pages.
 */
public class MotorTrackerViewPager extends ViewPager {

    public MotorTrackerViewPager(Context context) {
        super(context);
    }

    public MotorTrackerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
