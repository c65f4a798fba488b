/*
 * Immutable holder pairing an avatar's URL with its content type and file name, each set once in
 * the constructor.
 */
package unique.packagename.features.avatar;

/**
 * 
 * Holds avatar data
 * 
 * 
 */
@Deprecated
public final class AvatarInfo {
    public final String url;
    public final String contentType;
    public final String fileName;

    public AvatarInfo(final String _url, final String _contentType,
                      final String _fileName) {
        url = _url;
        contentType = _contentType;
        fileName = _fileName;
    }
}
