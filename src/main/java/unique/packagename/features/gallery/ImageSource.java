/*
 * Media source for images on external storage: supplies the MediaStore image content URI and the
 * id, bucket name, date taken and file path columns that MediaAlbumFragment queries and reads by
 * name.
 */
package unique.packagename.features.gallery;

import android.net.Uri;
import android.provider.MediaStore;

final class ImageSource extends MediaSource {

    String[] projection = { MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATA };

    @Override
    protected final String[] getProjection() {
        return this.projection;
    }

    @Override
    protected final Uri getContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
}
