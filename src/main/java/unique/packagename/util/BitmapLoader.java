/*
 * One source of bitmaps, tried in array order. isCacheable decides whether its result is stored.
 */
package unique.packagename.util;

import android.graphics.Bitmap;

public interface BitmapLoader<T> {

	Bitmap loadBitmap(T token);

	boolean isCacheable();
}
