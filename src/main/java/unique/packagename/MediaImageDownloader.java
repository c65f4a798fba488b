/*
 * Image-loader downloader that changes how three sources are read: contact photos, HTTP requests
 * and local files. Contact URIs are opened directly or through the contacts provider, and HTTP
 * connections get a Basic Authorization header built from the current account. Local video files
 * are served as a JPEG thumbnail instead of their raw bytes. Each stream method returns null
 * rather than throwing when its source cannot be opened.
 */
package unique.packagename;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

import com.jalvatra.account.Account2;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class MediaImageDownloader extends BaseImageDownloader {
  public MediaImageDownloader(Context context) {
    super(context);
  }

  @Override
  protected final InputStream getContactPhotoStream(Uri imageUri) {
    InputStream stream = null;
    // A URI whose path already names a photo is read as is. Other contact URIs go through the
    // contacts provider with the high-resolution photo preferred.
    if (imageUri.getPath().contains("photo")) {
      try {
        stream = context.getContentResolver().openInputStream(imageUri);
      } catch (FileNotFoundException e) {
        Log.i("CommonDownloader", "cannot open photo stream FileNotFoundException:" + e.getMessage());
      }
    } else {
      try {
        stream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), imageUri, true);
      } catch (IllegalArgumentException e) {
        Log.i("CommonDownloader", "cannot open photo stream IllegalArgumentException:" + e.getMessage());
      }
    }
    return stream;
  }

  @Override
  protected final HttpURLConnection createConnection(String imageUri, Object extra) throws IOException {
    HttpURLConnection connection = super.createConnection(imageUri, extra);
    Account2 account = VippieApplication.getSettings();
    // The header value is "Basic " plus the Base64 of login:password; NO_WRAP keeps it on one line
    // as an HTTP header requires. Settings are read on each connection, so a changed account
    // applies to the next request.
    connection.setRequestProperty("Authorization",
        "Basic " + Base64.encodeToString(String.format("%s:%s", account.getLogin(), account.getPassword()).getBytes(), Base64.NO_WRAP));
    return connection;
  }

  @Override
  protected final InputStream getStreamFromFile(String content, Object extra) throws IOException {
    InputStream imageStream = null;
    String filePath = Scheme.FILE.crop(content);
    // The MIME type comes from the extension only. For content ending in .mp4, the extension mp4
    // maps to video/mp4 and the thumbnail branch is taken; an unknown extension yields null and
    // the file is read as an image.
    String extension = MimeTypeMap.getFileExtensionFromUrl(content);
    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

    if (mimeType != null && mimeType.startsWith("video/")) {
      // if image is video
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        // A null thumbnail, for example when the video cannot be decoded, leaves imageStream null.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        if (thumbnail != null) {
          ByteArrayOutputStream bos= new ByteArrayOutputStream();
          // JPEG quality is 50 of 100. The whole compressed image is held in memory and served
          // from a byte array.
          thumbnail.compress(Bitmap.CompressFormat.JPEG, 50 , bos);
          imageStream = new ByteArrayInputStream(bos.toByteArray());
        }
      }
    } else {
      //image isn't video
      try {
        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(filePath), BUFFER_SIZE);
        // The wrapper reports the file's length as the stream's available size.
        imageStream = new ContentLengthInputStream(inputStream, (int) new File(filePath).length());
      } catch (FileNotFoundException e) {
        Log.w("CommonDownloader", "Cannot find file:" + filePath);
      }
    }
    return imageStream;
  }
}
