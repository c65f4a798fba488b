package unique.packagename.util;

import android.net.Uri;

/**
 * A picked or shared document: where it is, its name, extension (with the dot), MIME type and
 * size in bytes.
 */
public final class AttachmentInfo {
    public final Uri uri;
    public final String fileName;
    public final String extension;
    public final String mimeType;
    public final long size;

    public AttachmentInfo(Uri uri, String fileName, String extension, String mimeType, long size) {
        this.uri = uri;
        this.fileName = fileName;
        this.extension = extension;
        this.mimeType = mimeType;
        this.size = size;
    }
}
