package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A header text of an action bar view: shown while what it tells (e.g. that the other side is
 * typing) is on, and scaled by CollapsingToolbarHeaderBehavior as the app bar collapses.
 */
public class HeaderView extends TextView {

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onShown() {
        setVisibility(VISIBLE);
    }

    public void onHidden() {
        setVisibility(GONE);
    }
}
