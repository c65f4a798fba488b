/*
 * Abstract media-store source supplying a content URI and query columns, with shared IMAGES and
 * VIDEOS instances for callers to compare against.
 */
package unique.packagename.features.gallery;

import android.net.Uri;

public abstract class MediaSource {
    protected static final MediaSource IMAGES = new ImageSource();

       protected static final MediaSource VIDEOS = new VideoSource();

    protected MediaSource() {
    }

    protected abstract String[] getProjection();

    protected abstract Uri getContentUri();
}
