package com.android.camera;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Stand-in for the Gallery library's BitmapManager (not served): instance() gives the one
 * instance, getThumbnail(resolver, id, kind, isVideo) the media store thumbnail of an image or
 * video.
 */
public final class BitmapManager {

	private static final BitmapManager instance = new BitmapManager();

	private BitmapManager() {
	}

	public static BitmapManager instance() {
		return instance;
	}

	public Bitmap getThumbnail(ContentResolver resolver, long id, int kind, boolean isVideo) {
		if (isVideo) {
			return MediaStore.Video.Thumbnails.getThumbnail(resolver, id, kind, null);
		}
		return MediaStore.Images.Thumbnails.getThumbnail(resolver, id, kind, null);
	}
}
