/*
 * Models a video attachment by reusing the image attachment's storage and path logic with the mp4
 * extension, video MIME type, attachment type 1 and the video content URI. Creating one reads the
 * clip's duration from the file into data4. getReplayJson always emits a JSON payload with that
 * duration, any caption and the replied-to event's confId.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalvatra.sip.SipFormattedUri;

import java.util.Date;
import java.util.UUID;

import unique.packagename.events.VideoContract;
import unique.packagename.events.json.EventPayload;
import unique.packagename.events.json.MetadataReplay;

public class VideoAttachmentEventData extends ImageAttachmentEventData {

	public static final String logTag = VideoAttachmentEventData.class.getSimpleName();

    public static final Parcelable.Creator<VideoAttachmentEventData> CREATOR = new VideoAttachmentEventDataCreator();
	
	//creator method
	public static VideoAttachmentEventData createVideo(SipFormattedUri to, String path) {
		VideoAttachmentEventData created = new VideoAttachmentEventData(to, (new Date()).getTime(), path);
		//generate random id
		created.confId = UUID.randomUUID().toString().substring(2, 8);
		
		return created;
	}
	
	// private constructor
	private VideoAttachmentEventData(SipFormattedUri to, long date, String path) {
		super(to, date, path);
        // The outer catch routes any Throwable, including checked exceptions from the retriever,
        // through sneakyThrow, so the constructor need not declare them.
        try {
            //set type
            subType = 3;
            // Read duration from file
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String duration;
            try {
                retriever.setDataSource(path);
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                // Release runs in finally, so the retriever is freed even when setDataSource or
                // extractMetadata throws.
                retriever.release();
            }
            // Duration is the retriever's millisecond string, so "12345" is stored as 12345. An
            // empty or null value stores 0, while a non-numeric value makes parseInt throw.
            putExtra("data4", TextUtils.isEmpty(duration) ? 0 : Integer.parseInt(duration));
        }
        catch (Throwable th) {
            throw sneakyThrow(th);
        }
	}

	// empty constructor
	public VideoAttachmentEventData() {
		super();
	}

	// copy constructor
	public VideoAttachmentEventData(EventData event) {
		super(event);
	}

	public VideoAttachmentEventData(Cursor cursor) {
		super(cursor);
	}

    @Override
    public final EventData newEvent() {
		return new VideoAttachmentEventData();
	}

    @Override
    protected final Uri getContentUri() {
        return VideoContract.videoUri;
    }

	@Override
	public final int getAttachmentType() {
		return 1;
	}

	@Override
	public final String getMimeType() {
		return "video/mp4";
	}

	@Override
	public final String getExtension() {
		return ".mp4";
	}

    @Override
    protected final String getReplayJson() {
        // Unlike the image version, which returns an empty string when there is no caption, this
        // always serializes a payload that carries at least the duration.
        EventPayload payload = new EventPayload();
        payload.duration = getIntExtra("data4");
        String caption = getExtra("data5");
        if (!TextUtils.isEmpty(caption)) {
            payload.caption = caption;
        }
        if (this.replay != null) {
            MetadataReplay metadataReplay = new MetadataReplay();
            metadataReplay.eventId = this.replay.confId;
            payload.replyTo = metadataReplay;
        }
        return (new Gson()).toJson(payload);
    }
	
    @Override
	public final String getBody() {
		return super.getBody();
	}
	
	@Override
    public final String getCaption() {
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

    protected VideoAttachmentEventData(Parcel in) {
        super(in);
    }

    // rethrows the given throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown
        // unchanged; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
