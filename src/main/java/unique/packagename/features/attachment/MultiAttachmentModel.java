/*
 * Copies an image or video, given by URI, into the attachments folder from
 * StorageUtils.getHiddenPath. It keeps the copy's path, a derived thumbnail path, the type and a
 * caption, and all of these travel through a Parcel. The constructor derives the type and
 * extension from the MIME type, then names the copy with a timestamp id. writeToParcel and the
 * Parcel constructor must handle the fields in the same order.
 */
package unique.packagename.features.attachment;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

import unique.packagename.events.data.EventData;
import unique.packagename.util.StorageUtils;

public class MultiAttachmentModel implements Parcelable {

	public static final Creator<MultiAttachmentModel> CREATOR = new MultiAttachmentModelCreator();

	private static final String TAG = MultiAttachmentModel.class.getSimpleName();

	Uri fileUri;
	Uri thumbUri;
	int attachmentType;
	String caption;

	private Uri sourceUri;

	MultiAttachmentModel(Context context, Uri imageSourceUri) {
		sourceUri = imageSourceUri;

		String type;
		String ext = null;
		// Content URIs get their MIME type from the resolver; other URIs guess it from the file
		// extension.
		if (sourceUri.getScheme().equals("content")) {
			ContentResolver cr = context.getContentResolver();
			type = cr.getType(sourceUri);
		} else {
			String extension = MimeTypeMap.getFileExtensionFromUrl(sourceUri.toString());
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		}
		// 3: video, 2: image
		if (type != null) {
			// Anything that is not video, including an unknown type, is treated as an image.
			if (type.startsWith("video/")) {
				attachmentType = 3;
				ext = ".mp4";
			} else {
				attachmentType = 2;
				ext = ".jpg";
			}
		} else {
			attachmentType = 2;
			ext = ".jpg";
		}

		File outputFile = new File(StorageUtils
				.getHiddenPath("attachments/"), EventData.generateTimestampId() + ext);
		
		File targetFile = new File(outputFile.getPath());

		try {
			StorageUtils.copyUriToFile(context, sourceUri, targetFile);
		}
		catch (IOException ex) {
			Log.e(TAG, "", ex);
		}
		fileUri = Uri.parse(targetFile.getPath());

		StringBuilder thumbnailFileStrBuilder = new StringBuilder(fileUri.getPath());
		// Prefixes the file name with thumb_, so attachments/123.mp4 becomes
		// attachments/thumb_123.mp4; for video the extension is then changed, giving
		// thumb_123.jpg.
		thumbnailFileStrBuilder.replace(
				fileUri.getPath().lastIndexOf("/"),
				fileUri.getPath().lastIndexOf("/") + 1,
				"/thumb_");

		if (attachmentType == 3) {
			thumbnailFileStrBuilder.replace(
					thumbnailFileStrBuilder.lastIndexOf(".") + 1,
					thumbnailFileStrBuilder.length(),
					"jpg");
		}

		thumbUri = Uri.parse(thumbnailFileStrBuilder.toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(attachmentType);
		dest.writeParcelable(sourceUri, flags);
		dest.writeParcelable(fileUri, flags);
		dest.writeParcelable(thumbUri, flags);
		dest.writeString(caption);
	}

	protected MultiAttachmentModel(Parcel in) {
		this.attachmentType = in.readInt();
		this.sourceUri = in.readParcelable(Uri.class.getClassLoader());
		this.fileUri = in.readParcelable(Uri.class.getClassLoader());
		this.thumbUri = in.readParcelable(Uri.class.getClassLoader());
		this.caption = in.readString();
	}
}
