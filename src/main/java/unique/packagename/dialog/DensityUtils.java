package unique.packagename.dialog;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels, rounding to the nearest pixel.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dipToPixels(Context context, int dip) {
        return dpToPx(context, dip);
    }
}
