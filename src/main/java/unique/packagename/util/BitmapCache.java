/*
 * Returns a bitmap from an in-memory map if it is there, and otherwise queues a LoadTask on one
 * background thread. That task tries the loaders and hands the result to the listener. LoadTask
 * shares the map, and both classes guard it by synchronizing on the map.
 */
package unique.packagename.util;

import android.graphics.Bitmap;

import com.jalvatra.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BitmapCache<T> implements Keyed<T> {

	public final Map<T, CacheEntry> cache = new HashMap<T, CacheEntry>();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	BitmapLoader<T>[] loaders;
	private Bitmap placeholder;

	public BitmapCache(BitmapLoader<T>[] loaders) {
		this.loaders = loaders;
	}

	public final Bitmap load(T key, BitmapListener<T> listener) {

		CacheEntry entry = getCached(key);
		if (entry != null) {
			return entry.bitmap;
		}
		
		// On a miss the caller gets the placeholder value right away and receives the real bitmap
		// only through the listener.
		Bitmap bitmap = placeholder;
		LoadTask task = new LoadTask(this, key, listener);

		try {
			// Tasks run one at a time in the order they were submitted. If submit throws, the
			// error is logged and the placeholder is still returned.
			executor.submit(task);
		} catch (Exception e) {
			Logger.exception(e);
		}
		
		return bitmap;
	}

	protected final CacheEntry getCached(T key) {
		synchronized (cache) {
			return cache.get(key);
		}
	}
}
