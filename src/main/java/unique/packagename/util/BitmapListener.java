/*
 * Receives a bitmap from LoadTask, which calls it only with non-null bitmaps.
 */
package unique.packagename.util;

import android.graphics.Bitmap;

public interface BitmapListener<T> {
	void onBitmapLoaded(Bitmap bitmap);
}
