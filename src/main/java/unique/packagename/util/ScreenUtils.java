package unique.packagename.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen measures in dp.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static float getScreenWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    /** The system status bar height, 0 when the system does not tell it. */
    public static float getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) / resources.getDisplayMetrics().density : 0;
    }
}
