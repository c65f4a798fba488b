/*
 * Media source for videos on external storage: supplies the MediaStore video content URI and the
 * id, bucket name, date taken and file path columns. For this source, AlbumAdapter loads
 * thumbnails through BitmapManager by id.
 */
package unique.packagename.features.gallery;

import android.net.Uri;
import android.provider.MediaStore;

final class VideoSource extends MediaSource {

    String[] projection = { MediaStore.Video.Media._ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATA };

    @Override
    protected final String[] getProjection() {
        return this.projection;
    }

    @Override
    protected final Uri getContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }
}
