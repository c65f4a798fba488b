package unique.packagename.events.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalvatra.log.Logger;
import com.jalvatra.sip.SipFormattedUri;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import unique.packagename.events.ImageContract;
import unique.packagename.events.json.EventPayload;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StorageUtils.StorageType;

/**
 * Image attachment event: data1 holds the remote id (RID), data2 the local file name.
 */
public class ImageAttachmentEventData extends EventData {

	private static final String logTag = ImageAttachmentEventData.class.getSimpleName();

    /**
     * Used by Parcelable to rebuild instances; subclasses declare their own.
     */
    public static final Parcelable.Creator<ImageAttachmentEventData> CREATOR = new ImageAttachmentEventDataCreator();

	/**
	 * Type code written into the ATT header: 0 for images. The video subclass returns 1.
	 */
	public int getAttachmentType() {
		return 0;
	}

    @Override
    protected Uri getContentUri() {
        return ImageContract.CONTENT_URI;
    }

    public String getMimeType() {
        return "image/jpeg";
    }

	public String getExtension() {
		return ".jpg";
	}

	public final boolean isAutoDownload() {
		// An unset data7 reads as false, and so does any value other than "true" in any letter
		// case.
		return extras.get("data7") != null ? Boolean.parseBoolean(extras.get("data7")) : false;
	}

	public final void setAutoDownload(boolean autoDownload) {
		extras.put("data7", Boolean.toString(autoDownload));
	}

	//empty constructor
	public ImageAttachmentEventData() {
		super();
	}

	public ImageAttachmentEventData(Cursor cursor) {
		super(cursor);
	}

	@Override
	public EventData newEvent() {
		return new ImageAttachmentEventData();
	}

	//copy constructor
    public ImageAttachmentEventData(EventData event) {
		super(event);
	}

	//new image constructor
	public ImageAttachmentEventData(SipFormattedUri to, long date, String path) {
		// The base constructor gets 0, then subType is set to 2. data2 gets the base name of the
		// path only when the path is non-empty.
		super(to, date, 0);

		//set type
		subType = 2;

		//set file name from path
		if (!TextUtils.isEmpty(path))
			withData2(extractBaseName(path));
	}

	//new image creator
	public static ImageAttachmentEventData createImage(SipFormattedUri to, String path) {
		// confId is six hex characters taken from the first group of a random UUID (characters 2
		// to 7), so it never contains a dash.
		ImageAttachmentEventData created = new ImageAttachmentEventData(to, (new Date()).getTime(), path);
		//generate random id
		created.confId = UUID.randomUUID().toString().substring(2, 8);

		return created;
	}

	//extract image name from relative path
	private static String extractBaseName(String path) {
		// Returns the text between the last "/" and the last ".". For example, "pics/photo.jpg"
		// gives "photo". The path must have a dot after its last slash, or substring throws.
		int startIndex = path.lastIndexOf("/");
		int endIndex = path.lastIndexOf(".");
		return path.substring(startIndex + 1, endIndex);
	}

	//set remote id
	public final ImageAttachmentEventData withData1(String remoteId) {
		this.putExtra("data1", remoteId);
		return this;
	}

	//set original name
    public final ImageAttachmentEventData withData2(String caption) {
        this.putExtra("data2", caption);
		return this;
    }

    //returns path to original image
    public final String getDataOnePath() {
        String factualPath = putExtraIfNotEmpty("", getExtra("data1"));
        return factualPath;
    }

    //return a thumb of incoming image or input image
	public String getDataOneThumbPath() {
		return putExtraIfNotEmpty("thumb_", getExtra("data1"));
	}

    //returns path to original image
    public final String getDataTwoPath() {
        String factualPath = putExtraIfNotEmpty("", getExtra("data2"));
        return factualPath;
    }

    //return a thumb of input image
	public String getDataTwoThumbPath() {
		return putExtraIfNotEmpty("thumb_", getExtra("data2"));
	}

	//resolve first or second data path
	public final String resolvePath(String prefix) {
		// Prefers data1 (remote id) and falls back to data2 (local name). Returns "" when both are
		// empty.
		String factualPath = putExtraIfNotEmpty(prefix, getExtra("data1"));
		if (TextUtils.isEmpty(factualPath)) {
			factualPath = putExtraIfNotEmpty(prefix, getExtra("data2"));
			if (TextUtils.isEmpty(factualPath))
				factualPath = "";
		}
		return factualPath;
	}

	//build the storage path of a file name; thumbs always end with .jpg
	private String putExtraIfNotEmpty(String prefix, String name) {
		// A "thumb_" prefix puts the file in the thumbnail directory with .jpg, whatever the media
		// type. Any other prefix is dropped, and the name goes under the public or hidden
		// attachments directory with getExtension(). For example, name "abc" for a hidden video
		// gives the hidden attachments directory plus "abc.mp4".
		return TextUtils.isEmpty(name) ? ""
				: prefix.equals("thumb_") ? StorageUtils.getThumbnailDirectory("attachments/") + prefix + name + ".jpg"
				: isFlagSet() ? StorageUtils.getDirectory("attachments/", StorageType.PUBLIC) + name + getExtension()
				: StorageUtils.getDirectory("attachments/", StorageType.HIDDEN) + name + getExtension();
	}


	@Override
	//get image name of original image
	public String getBody() {
		// Needs data1 or data2 to be set, so the resolved path has a dot for extractBaseName.
		return extractBaseName(resolvePath("")) + getExtension();
	}

		@Override
	protected String getReplayJson() {
		// Without a caption the replay JSON is the empty string, not "{}".
		String json = "";
		String caption = getCaption();
		if (!TextUtils.isEmpty(caption)) {
			EventPayload payload = new EventPayload();
			payload.caption = caption;
			json = (new Gson()).toJson(payload);
		}
        return json;
    }

	@Override
	public final String getHeader() {
		// "or" is always 0. An unset data1 is formatted as the text null.
		String header = "";
		//empty caption
        if(TextUtils.isEmpty(getCaption())) {
            header = String.format(Locale.US,
                    "~[ATT RID:'%s' type:'%d' ext:'%s' or:'%d']",
                    getExtra("data1"),
                    getAttachmentType(),
                    getExtension(),
                    0);
        }
		//caption exists
		else {
            header = String.format(Locale.US,
                    "~[ATT RID:'%s' type:'%d' ext:'%s' or:'%d' caption:'%s']",
                    getExtra("data1"),
                    getAttachmentType(),
                    getExtension(),
                    0,
                    getCaption());
        }
		return header;
	}

    public String getCaption() {
		return getExtra("data5");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	protected ImageAttachmentEventData(Parcel in) {
		super(in);
	}

	@Override
	public EventData createOutgoing(String uri, String entityId, int deviceId) {
		ImageAttachmentEventData outgoing = (ImageAttachmentEventData) super.createOutgoing(uri, entityId, deviceId);
        // Only an event with no remote id yet but with a local file gets its own copy. The
        // outgoing event is renamed to the current time first, so its paths differ from this
        // event's paths before the thumb and the full file are copied. A failed copy is
        // logged, and the outgoing event then keeps this event's file name.
        if (TextUtils.isEmpty(getExtra("data1")) &&
                !TextUtils.isEmpty(getExtra("data2"))) {
            outgoing.withData2(Long.toString((new Date()).getTime()));
            try {
                StorageUtils.copyFile(getDataTwoThumbPath(), outgoing.getDataTwoThumbPath());
                StorageUtils.copyFile(getDataTwoPath(), outgoing.getDataTwoPath());
            } catch (IOException e) {
                Logger.error(logTag, e);
                outgoing.withData2(getExtra("data2"));
            }
        }
        return outgoing;
	}
}
