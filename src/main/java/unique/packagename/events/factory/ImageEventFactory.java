/*
 * Handles image events, which involve two files: a thumbnail sized from the screen and the full
 * original. send makes sure the thumbnail exists, downloading it when missing, and fetches the
 * original as well when auto-download applies. prepare moves the event on by state, and in state 0
 * it uploads the original together with its thumbnail and renames both staged files to their final
 * paths. Statuses other than 200 and upload results of three characters or fewer are stored
 * through setError, and the hand-off to the handler from getFactory is then skipped.
 */
package unique.packagename.events.factory;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;

import unique.packagename.VippieApplication;
import unique.packagename.attachement.AttachmentDownloader;
import unique.packagename.attachement.ChunkPosition;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.parser.ImageAttachmentDataParser;
import unique.packagename.events.data.parser.TextEventDataParser;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.ImageAttachmentEntry;
import unique.packagename.events.renderers.EventItemRenderer;
import unique.packagename.events.renderers.ImageRenderer;
import unique.packagename.util.StorageUtils;

final class ImageEventFactory extends AbstractEventFactory {

    /**
     * A single parser instance is shared by all instances and returned by createParser.
     */
    private static final ImageAttachmentDataParser parser = new ImageAttachmentDataParser();
    /**
     * Fraction of the display size requested for thumbnails; with 0.5 a 1080x1920 display asks for
     * a 540x960 thumbnail.
     */
    private double thumbScale = 0.5;

    /**
     * True when the event itself asks for auto-download, otherwise the image auto-download setting
     * decides through isAutoDownloadAllowed.
     */
    private static boolean shouldAutoDownload(ImageAttachmentEventData msg) {
        return msg.isAutoDownload() ? true : isAutoDownloadAllowed(VippieApplication.getSettings().getImageAutoDownload());
    }

    /**
     * Hands off to the handler's send once the original exists, downloading it first if needed;
     * the ChunkPosition offset is added to transferredBytes and a status other than 200 is stored
     * through setError instead of sending.
     */
    private static void downloadImage(Context context, ImageAttachmentEventData msg) {
        if (new File(msg.getDataOnePath()).exists()) {
            getFactory(msg).send(context, msg);
        } else {
            AttachmentDownloader task = new AttachmentDownloader(context, AttachmentDownloader.Type.ORIG, 
                    msg.getDataOnePath(), msg.getExtra("data1"), msg);
            ChunkPosition pos = task.downloadSync();
            msg.transferredBytes += pos.offset;
            int err = pos.index;

            if (err == 200) {
                getFactory(msg).send(context, msg);
            } else {
                msg.setError(context, Integer.toString(err));
            }
        }
    }

    @Override
    public final EventData newEvent() {
        return new ImageAttachmentEventData();
    }

    @Override
    public final EventData newEventFromCursor(Cursor cursor) {
        return new ImageAttachmentEventData(cursor);
    }

    @Override
    public final EventData copyEvent(EventData data) {
        return new ImageAttachmentEventData(data);
    }

    @Override
    public final EventEntry createEntry() {
        return new ImageAttachmentEntry();
    }

    @Override
    public final EventItemRenderer createTask() {
        return new ImageRenderer();
    }

    @Override
    public final TextEventDataParser createParser() {
        return parser;
    }


    @Override
    public final void send(Context context, EventData data) {
        ImageAttachmentEventData msg = (ImageAttachmentEventData) data;
        // With the thumbnail present the event is handed off at once, and if auto-download applies
        // downloadImage then calls the handler's send a second time after the original is present.
        if (new File(msg.getDataOneThumbPath()).exists()) {
            getFactory(msg).send(context, data);
            if (shouldAutoDownload(msg)) {
                downloadImage(context, msg);
            }
        } else {
            // A missing thumbnail must be fetched first; after that, downloadImage performs the
            // single send when auto-download applies, otherwise the event is sent with only the
            // thumbnail.
            int err = downloadThumbnail(context, msg);
            if (err == 200) {
                if (shouldAutoDownload(msg)) {
                    downloadImage(context, msg);
                } else {
                    getFactory(msg).send(context, data);
                }
            } else {
                msg.setError(context, Integer.toString(err));
            }
        }
    }

    @Override
    public final void prepare(Context context, EventData data) {
        ImageAttachmentEventData msg = (ImageAttachmentEventData) data;
        switch (msg.state) {
        // State -2 skips all file handling and goes straight to the handler's prepare.
        case -2:
            getFactory(data).prepare(context, msg);
            break;
        case -1:
            // With no attachment id in data1, state -1 moves to state 0 and is marked dirty so the
            // next prepare uploads; otherwise the image is fetched by id and the event finished.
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
            if (TextUtils.isEmpty(msg.getExtra("data1"))) {
                // The original and its thumbnail go up in one call; a result of three characters
                // or fewer is an error code, and a longer one is the attachment id stored in
                // data1.
                String result = getFactory(data).uploadData(context, msg.number, 
                        msg.getDataTwoPath(), msg.getMimeType(), msg.getDataTwoThumbPath(), msg);
                if (result.length() > 3) {
                    msg.withData1(result);
                    // Both staged files, thumbnail and original, are renamed to their data-one
                    // paths before data2 is cleared and the event is marked dirty.
                    StorageUtils.renameFile(msg.getDataTwoThumbPath(), msg.getDataOneThumbPath());
                    StorageUtils.renameFile(msg.getDataTwoPath(), msg.getDataOnePath());
                    msg.withData2("");
                    msg.markDirty(context);
                    getFactory(data).finish(msg, context);
                } else {
                    msg.setError(context, result);
                }
            } else {
                getFactory(data).finish(msg, context);
            }
            break;
        default:
            // Other states need only the thumbnail locally before the handler's prepare,
            // downloading it first when it is absent.
            if (new File(msg.getDataOneThumbPath()).exists()) {
                getFactory(data).prepare(context, msg);
            } else {
                int err = downloadThumbnail(context, msg);
                if (err == 200) {
                    getFactory(data).prepare(context, msg);
                } else {
                    msg.setError(context, Integer.toString(err));
                }
            }
            break;
        }
    }

    /**
     * Requests a thumbnail scaled by thumbScale from the default display's size; the int cast
     * drops fractions, so a width of 1081 gives 540. The ChunkPosition offset is added to
     * transferredBytes and its index returned as the status.
     */
    private int downloadThumbnail(Context context, ImageAttachmentEventData msg) {
        WindowManager wm = (WindowManager) 
                context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        AttachmentDownloader task = new AttachmentDownloader(context, AttachmentDownloader.Type.THUMB, msg.getDataOneThumbPath(), 
                msg.getExtra("data1"),
                (int) (display.getWidth() * thumbScale),
                (int) (display.getHeight() * thumbScale), msg);
        ChunkPosition pos = task.downloadSync();
        msg.transferredBytes += pos.offset; 
        return pos.index;
    }
}
