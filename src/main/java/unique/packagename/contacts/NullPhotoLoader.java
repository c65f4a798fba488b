package unique.packagename.contacts;

import android.graphics.Bitmap;

import unique.packagename.util.BitmapLoader;

/**
 * Dummy photo loader which disallows caching photos
 */
final class NullPhotoLoader implements BitmapLoader
{
	@Override
	public final boolean isCacheable()
	{
		// Never cacheable and always yields null, so nothing is stored.
		return false;
	}

	@Override
	public final Bitmap loadBitmap(Object obj)
	{
		return null;
	}
}
