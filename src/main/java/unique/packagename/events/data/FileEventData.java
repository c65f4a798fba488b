/*
 * Represents a file-attachment event built from an AttachmentInfo. create stamps the current time,
 * sets dirty to 1 and a six-character confId; the constructor sets subType 6 and stores the URI,
 * file name, extension and MIME type in extras data4, data5, data3 and data6. The outgoing payload
 * is JSON with the file name, size and content type, plus a replyTo when a replay is set.
 * createOutgoing also duplicates the data2 file for the copy.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvatra.sip.SipFormattedUri;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import unique.packagename.events.json.EventPayload;
import unique.packagename.events.json.MetadataReplay;
import unique.packagename.util.AttachmentInfo;
import unique.packagename.util.StorageUtils;

public class FileEventData extends ImageAttachmentEventData {
    private static final String TAG = FileEventData.class.getSimpleName();

    public static FileEventData create(@NonNull SipFormattedUri sipMessage, @NonNull AttachmentInfo info) {
        FileEventData eventData = new FileEventData(sipMessage, new Date().getTime(), info);
        // dirty 1 makes isDirty true before the event is first saved.
        eventData.dirty = 1;
        eventData.confId = UUID.randomUUID().toString().substring(2, 8);
        return eventData;
    }

    private FileEventData(SipFormattedUri sipMessage, long timestamp, AttachmentInfo info) {
        super(sipMessage, timestamp, "");
        this.subType = 6;
        putExtra("data4", info.uri.toString());
        putExtra("data5", info.fileName);
        putExtra("data3", info.extension);
        putExtra("data6", info.mimeType);
        this.size = info.size;
    }

    public FileEventData() {
    }

    public FileEventData(Cursor c) {
        super(c);
    }

    public FileEventData(EventData src) {
        super(src);
    }

    @Override
    public final String getExtension() {
        return getExtra("data3");
    }

    @Override
    public final String getMimeType() {
        return getExtra("data6");
    }

    @Override
    public final String getBody() {
        return super.getBody();
    }

    @Override
    public final int getAttachmentType() {
        return 6;
    }

    /**
     * Unlike the base version, this always returns JSON, even without a replay, so the file
     * metadata is always sent.
     */
    @Override
    protected final String getReplayJson() {
        EventPayload payload = new EventPayload();
        payload.fileName = getExtra("data5");
        payload.size = this.size;
        payload.contentType = getExtra("data6");
        if (this.replay != null) {
            MetadataReplay newMetadataReplay = new MetadataReplay();
            newMetadataReplay.eventId = this.replay.confId;
            payload.replyTo = newMetadataReplay;
        }
        return new Gson().toJson(payload);
    }

    /**
     * Uses the stored data4 URI. When it is empty, the path comes from resolvePath(""), and
     * Uri.parse turns either string into a Uri.
     */
    public final Uri getAttachmentUri() {
        String uri = getExtra("data4");
        if (TextUtils.isEmpty(uri)) {
            uri = super.resolvePath("");
        }
        return Uri.parse(uri);
    }

    @Override
    @Deprecated
    public final String getDataTwoThumbPath() {
        return super.getDataTwoThumbPath();
    }

    @Override
    public final EventData newEvent() {
        return new FileEventData();
    }

    @Override
    @Deprecated
    public final String getDataOneThumbPath() {
        return super.getDataOneThumbPath();
    }

    @Override
    public final EventData createOutgoing(String receiver, String sender, int type) {
        // The cast depends on newEvent returning a FileEventData.
        FileEventData fileEventData = (FileEventData) super.createOutgoing(receiver, sender, type);
        // When the source has data1, the copy is returned without duplicating any file.
        if (!TextUtils.isEmpty(getExtra("data1"))) {
            return fileEventData;
        }
        try {
            if (!TextUtils.isEmpty(getExtra("data2"))) {
                // The copy gets a new data2 value based on the current time in milliseconds, and
                // StorageUtils.copyFile is then called with the source's data2 and the copy's
                // data2.
                fileEventData.withData2(Long.toString(new Date().getTime()));
                StorageUtils.copyFile(getExtra("data2"), fileEventData.getExtra("data2"));
            }
            return fileEventData;
        } catch (IOException e) {
            // If the copy fails, data2 on the new event is cleared and the error is logged, but
            // the event is still returned.
            fileEventData.withData2("");
            Log.e(TAG, "", e);
            return fileEventData;
        }
    }
}
