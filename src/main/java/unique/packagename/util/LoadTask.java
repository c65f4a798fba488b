/*
 * Background job that BitmapCache submits on a cache miss. It checks the shared map again,
 * otherwise asks the loaders in order, and stores the result only if the loader marks it
 * cacheable. A non-null bitmap is then handed to the callback on the executor thread.
 */
package unique.packagename.util;

import android.graphics.Bitmap;

import com.jalvatra.log.Logger;

final class LoadTask implements Runnable {

	final BitmapCache cache;
	private Object key;
	private BitmapListener callback;

	public LoadTask(BitmapCache cache, Object key, BitmapListener callback) {
		this.cache = cache;
		this.key = key;
		this.callback = callback;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void run() {

		// Checked again because an earlier task for the same key may have filled the cache after
		// load() queued this one.
		CacheEntry entry = cache.getCached(key);
		if (entry == null) {
			entry = loadFromLoaders();
			if (entry != null && entry.cacheable) {
				synchronized (cache.cache) {
					cache.cache.put(key, entry);
				}
			}
		}

		if (callback != null) {
			Bitmap bitmap = (entry != null) ? entry.bitmap : null;
			if (bitmap != null) {
				callback.onBitmapLoaded(bitmap);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private CacheEntry loadFromLoaders() {

		// The first non-null bitmap wins. A loader that throws is logged and the next one is
		// tried, so null means every loader failed or returned null.
		for (BitmapLoader loader : cache.loaders) {
			try {
				Bitmap bitmap = loader.loadBitmap(key);
				if (bitmap != null) {
					return new CacheEntry(bitmap, loader.isCacheable());
				}
			} catch (Throwable error) {
				String.format("Error while loading bitmap: %s", error);
				Logger.error();
			}
		}
		return null;
	}
}
