package unique.packagename.attachement;

/**
 * Upload request holding the uploaded file name and size.
 */
public final class UploadRequest {

  /**
   * Package-private, so only classes in this package reach the uploader; name and size are public
   * and final.
   */
  final AttachmentUploader uploader;

  public final String fileName;

  public final long fileSize;

  /**
   * Constructor.
   *
   * @param uploader uploader instance handling the upload
   * @param fileName upload file name
   * @param fileSize upload file size
   */
  public UploadRequest(final AttachmentUploader uploader, final String fileName, final long fileSize) {
    super();
    this.uploader = uploader;
    this.fileName = fileName;
    this.fileSize = fileSize;
  }
}
