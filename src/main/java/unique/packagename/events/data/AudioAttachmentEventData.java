/*
 * Models an audio attachment event on top of the image attachment event, measuring the recording's
 * length with MediaMetadataRetriever. Construction from a file path stores that duration in
 * milliseconds as extra "data4". getReplayJson reads "data4" back, re-measures the file if the
 * stored value is empty or zero, attaches the replied-to event's confId when replay is set, and
 * serialises the payload with Gson. The Cursor, EventData and Parcel constructors only delegate,
 * so all audio-specific state lives in the extras.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvatra.sip.SipFormattedUri;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import unique.packagename.events.AudioContract;
import unique.packagename.events.json.EventPayload;
import unique.packagename.events.json.MetadataReplay;

public class AudioAttachmentEventData extends ImageAttachmentEventData {
    private static final String TAG = AudioAttachmentEventData.class.getSimpleName();

    /**
     * Rebuilds through the protected Parcel constructor, which reads exactly what writeToParcel
     * wrote, meaning only the superclass fields.
     */
    public static final Parcelable.Creator<AudioAttachmentEventData> CREATOR = new Parcelable.Creator<AudioAttachmentEventData>() {
        public AudioAttachmentEventData createFromParcel(Parcel in) {
            return new AudioAttachmentEventData(in);
        }

        public AudioAttachmentEventData[] newArray(int size) {
            return new AudioAttachmentEventData[size];
        }
    };

    public static AudioAttachmentEventData create(SipFormattedUri uri, String dataOnePath) {
        final AudioAttachmentEventData res = new AudioAttachmentEventData(uri, (new Date()).getTime(), dataOnePath);
        final int wholeLength = 8; // for hex ID value
        // A UUID string begins with an 8-hex-digit group, so substring(2, 8) skips two digits and
        // keeps the next six, giving a 6-character hex ID.
        res.confId = UUID.randomUUID().toString().substring(2, wholeLength);
        return res;
    }

    @Override
    protected final String getReplayJson() {
        final EventPayload payload = new EventPayload();
        final String data4 = getExtra("data4");
        // Stays 0 when "data4" is empty, which sends control to the file-reading fallback below.
        int duration = 0;
        if (!TextUtils.isEmpty(data4))
            duration = Integer.parseInt(data4);

        if (duration > 0) {
            payload.duration = duration;
        } else {
            // Fallback for a stored duration of 0, for example when the file could not be read at
            // construction; this second read can also return 0.
            payload.duration = extractBaseName(getDataOnePath());
        }

        // Only the confId of the replied-to event goes into the payload, under replyTo.eventId.
        if (replay != null) {
            final MetadataReplay metadataReplay = new MetadataReplay();
            metadataReplay.eventId = replay.confId;
            payload.replyTo = metadataReplay;
        }
        return new Gson().toJson(payload);
    }

    @Override
    protected final Uri getContentUri() {
        return AudioContract.CONTENT_URI;
    }

    @Override
    public final int getAttachmentType() {
        return 2;
    }

    @Override
    public final String getMimeType() {
        return "audio/mpeg";
    }

    @Override
    public final String getExtension() {
        return ".3gp";
    }

    @Override
    public final EventData newEvent() {
        return new AudioAttachmentEventData();
    }

    private AudioAttachmentEventData(SipFormattedUri uri, long received, String dataOnePath) {
        super(uri, received, dataOnePath);
        this.subType = 4;
        // Caching the duration here saves getReplayJson from opening the file; the value is
        // non-zero only if the file already exists and is readable at dataOnePath.
        putExtra("data4", extractBaseName(dataOnePath));
    }

    /**
     * Empty instance returned by newEvent.
     */
    public AudioAttachmentEventData() {
    }

    @Override
    public final String getBody() {
        return super.getBody();
    }

    public AudioAttachmentEventData(Cursor c) {
        super(c);
    }

    public AudioAttachmentEventData(EventData e) {
        super(e);
    }

    protected AudioAttachmentEventData(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nothing beyond the superclass, matching the Parcel constructor that reads nothing
        // extra.
        super.writeToParcel(dest, flags);
    }

    // Returns the media duration in milliseconds, or 0 if it cannot be read
    private static int extractBaseName(String dataOnePath) {
        int res = 0;
        final File f = new File(dataOnePath);
        // A missing file skips the retriever entirely and yields 0 without logging.
        if (f.exists()) {
            try {
                final MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                final String duration;
                try {
                    metaRetriever.setDataSource(dataOnePath);
                    duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } finally {
                    // Releasing in finally frees the retriever even when setDataSource throws;
                    // that exception then reaches the outer catch.
                    metaRetriever.release();
                }
                if (!TextUtils.isEmpty(duration))
                    res = Integer.parseInt(duration);
            } catch (IllegalArgumentException | IOException e) {
                // NumberFormatException is an IllegalArgumentException, so a non-numeric duration
                // string also ends here and the method returns 0.
                Log.e(TAG, "Cannot calculate duration for:" + dataOnePath, e);
            }
        }
        return res;
    }
}
