/*
 * Forwards Google API client upload progress to the owning AttachmentUploader: each callback hands
 * AttachmentUploader.notifyProgress the bytes the MediaHttpUploader reports as sent so far,
 * together with the offset fixed when this listener was built.
 */
package unique.packagename.attachement;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

/**
 * Google upload http media client progress listener.
 */
final class UploadProgressListener implements MediaHttpUploaderProgressListener {

  final AttachmentUploader uploader;

  private long startOffset = 0;

  public UploadProgressListener(final AttachmentUploader uploader, final long startOffset) {
    super();
    this.uploader = uploader;
    this.startOffset = startOffset;
  }

  @Override
  public final void progressChanged(final MediaHttpUploader uploader) {
    final long numBytesUploaded = uploader.getNumBytesUploaded();
    // The offset never changes after construction, so every report pairs the same starting point
    // with a growing byte count.
    AttachmentUploader.notifyProgress(this.uploader, startOffset, numBytesUploaded);
  }

}
