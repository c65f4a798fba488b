/*
 * Handles generic file events: it builds file event data and entries and moves the file between a
 * device Uri, a staged copy, the upload service and local storage before handing off to the
 * handler that getFactory picks. prepare in state 0 first copies the source Uri into a staged
 * file, then uploads it and renames it to its final path; other states download or finish as
 * needed. send downloads the original only when it is absent and auto-download is allowed.
 * Statuses other than 200, upload results of three characters or fewer, and a failed copy are
 * stored through setError, which ends the step.
 */
package unique.packagename.events.factory;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import unique.packagename.VippieApplication;
import unique.packagename.attachement.AttachmentDownloader;
import unique.packagename.attachement.ChunkPosition;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.FileEventData;
import unique.packagename.events.data.parser.FileEventDataParser;
import unique.packagename.events.data.parser.TextEventDataParser;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.FileEntry;
import unique.packagename.events.renderers.CaptionRenderer;
import unique.packagename.events.renderers.EventItemRenderer;
import unique.packagename.util.StorageUtils;

public class FileEventFactory extends AbstractEventFactory {
    private static final String TAG = FileEventFactory.class.getSimpleName();
    /**
     * A single parser instance is shared by all instances and returned by createParser.
     */
    private static final FileEventDataParser parser = new FileEventDataParser();

    @Override
    public final EventData newEvent() {
        return new FileEventData();
    }

    @Override
    public final EventData newEventFromCursor(Cursor cursor) {
        return new FileEventData(cursor);
    }

    @Override
    public final EventData copyEvent(EventData data) {
        return new FileEventData(data);
    }

    @Override
    public final EventEntry createEntry() {
        return new FileEntry();
    }

    @Override
    public final EventItemRenderer createTask() {
        return new CaptionRenderer();
    }

    @Override
    public final TextEventDataParser createParser() {
        return parser;
    }

    @Override
    public final void send(Context context, EventData data) {
        FileEventData msg = (FileEventData) data;
        // Downloads only when the file is missing and either the event asks for auto-download or
        // the file auto-download setting passes isAutoDownloadAllowed; otherwise the event is
        // handed off without the file.
        if (!new File(msg.getDataOnePath()).exists() &&
                (msg.isAutoDownload() ? true : isAutoDownloadAllowed(VippieApplication.getSettings().getFileAutoDownload()))) {
            int err = download(context, msg);
            if (err != 200) {
                msg.setError(context, Integer.toString(err));
                return;
            }
        }
        getFactory(msg).send(context, data);
    }

    @Override
    public final void prepare(Context context, EventData data) {
        FileEventData msg = (FileEventData) data;
        switch (msg.state) {
        // State -2 skips all file handling and goes straight to the handler's prepare.
        case -2:
            getFactory(msg).prepare(context, msg);
            break;
        case -1:
            // With no attachment id in data1, state -1 moves to state 0 and is marked dirty so the
            // next prepare uploads; otherwise the file is fetched by id and the event finished.
            if (TextUtils.isEmpty(msg.getExtra("data1"))) {
                msg.state = 0;
                msg.markDirty(context);
            } else {
                int err = getFactory(data).downloadAttachment(context, msg.getExtra("data1"), msg.number);
                if (err == 200) {
                    getFactory(data).finish(msg, context);
                } else {
                    msg.setError(context, String.valueOf(err));
                }
            }
            break;
        case 0:
            // A non-empty data4 holds the source Uri and an empty data2 means no staged copy
            // exists yet; data2 gets a new timestamp id before the data-two path is read as the
            // copy target.
            if (!TextUtils.isEmpty(msg.getExtra("data4")) && TextUtils.isEmpty(msg.getExtra("data2"))) {
                try {
                    msg.withData2(EventData.generateTimestampId());
                    StorageUtils.copyUriToFile(context, Uri.parse(msg.getExtra("data4")), new File(msg.getDataTwoPath()));
                    // Clearing data4 after the copy keeps this branch from running again on a
                    // later prepare.
                    msg.putExtra("data4", "");
                    msg.markDirty(context);
                } catch (IOException e) {
                    Log.e(TAG, "Cannot copy from Uri to file", e);
                    // A failed copy is reported as error code 998, and data2 is cleared so a retry
                    // copies again.
                    msg.withData2("");
                    msg.setError(context, Integer.toString(998));
                    return;
                }
            }
            if (TextUtils.isEmpty(msg.getExtra("data1"))) {
                // The MIME type for the upload comes from data6, and no thumbnail is sent.
                String result = getFactory(msg).uploadData(context, msg.number, msg.getDataTwoPath(), msg.getExtra("data6"), null, msg);
                // A result of three characters or fewer is an error code, e.g. "413"; a longer one
                // is the attachment id, stored in data1 before the staged file is renamed to the
                // data-one path and data2 cleared.
                if (result.length() > 3) {
                    msg.withData1(result);
                    StorageUtils.renameFile(msg.getDataTwoPath(), msg.getDataOnePath());
                    msg.withData2("");
                    msg.markDirty(context);
                    getFactory(msg).finish(data, context);
                } else {
                    msg.setError(context, result);
                }
            } else {
                getFactory(msg).finish(data, context);
            }
            break;
        default:
            // Other states, such as a received file, hand off only once the attachment exists
            // locally, downloading it first when it does not.
            if (new File(msg.getAttachmentUri().toString()).exists()) {
                getFactory(msg).prepare(context, msg);
            } else {
                int err = download(context, msg);
                if (err == 200) {
                    getFactory(msg).prepare(context, msg);
                } else {
                    msg.setError(context, Integer.toString(err));
                }
            }
            break;
        }
    }

    /**
     * Downloads the original synchronously into the data-one path for the id in data1; the
     * ChunkPosition offset is added to transferredBytes and its index returned as the status, 200
     * meaning success.
     */
    private static int download(Context context, FileEventData data) {
        AttachmentDownloader task = new AttachmentDownloader(context, AttachmentDownloader.Type.ORIG,
                    data.getDataOnePath(), data.getExtra("data1"), data);
        ChunkPosition pos = task.downloadSync();
        data.transferredBytes += pos.offset;
        return pos.index;
    }
}
