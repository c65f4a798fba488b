package unique.packagename.features.gallery;

/**
 * One MediaStore row as the picker shows it: the row id, the file path and the album (bucket)
 * it belongs to.
 */
public final class MediaItem {
    private final String id;
    private final String path;
    final String bucket;

    public MediaItem(String id, String path, String bucket) {
        this.id = id;
        this.path = path;
        this.bucket = bucket;
    }

    public final String getId() {
        return id;
    }

    public final String getPath() {
        return path;
    }

    public final String getBucket() {
        return bucket;
    }
}
