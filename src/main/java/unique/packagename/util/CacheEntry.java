/*
 * Pairs a loaded bitmap with its loader's cacheable flag. LoadTask stores only entries marked
 * cacheable.
 */
package unique.packagename.util;

import android.graphics.Bitmap;

final class CacheEntry {

    public Bitmap bitmap;
    boolean cacheable;

    public CacheEntry(Bitmap bitmap, boolean cacheable) {
        this.bitmap = bitmap;
        this.cacheable = cacheable;
    }

}
