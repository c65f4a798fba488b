/*
 * Handles voice-clip events: builds the audio event data, entry and renderer, and moves file
 * transfers along before handing off to the handler that getFactory picks for the event. send
 * fetches the original only when it is missing locally and auto-download is allowed, while prepare
 * moves the event on by its state: fetching or finishing, uploading the staged file, or
 * downloading the original. Every network step returns a status where 200 means success. Any other
 * value is stored on the event through setError, and the hand-off is skipped.
 */
package unique.packagename.events.factory;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.AudioAttachmentEventData;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.parser.AttachmentEventDataParser;
import unique.packagename.events.data.parser.TextEventDataParser;
import unique.packagename.events.entry.AudioEntry;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.renderers.AudioRenderer;
import unique.packagename.events.renderers.EventItemRenderer;
import unique.packagename.util.StorageUtils;

final class AudioEventFactory extends AbstractEventFactory {

    /**
     * A single parser instance is shared by all instances of this factory and returned by
     * createParser.
     */
    private static final AttachmentEventDataParser parser = new AttachmentEventDataParser();

    @Override
    public final EventData newEvent() {
        return new AudioAttachmentEventData();
    }

    @Override
    public final EventData newEventFromCursor(Cursor cursor) {
        return new AudioAttachmentEventData(cursor);
    }

    @Override
    public final EventData copyEvent(EventData data) {
        return new AudioAttachmentEventData(data);
    }

    @Override
    public final EventEntry createEntry() {
        return new AudioEntry();
    }

    @Override
    public final EventItemRenderer createTask() {
        return new AudioRenderer();
    }

    @Override
    public final void send(Context context, EventData data) {
        AudioAttachmentEventData audio = (AudioAttachmentEventData) data;
        // The download runs only if the file is absent and either the event asks for auto-download
        // itself or the audio auto-download setting passes isAutoDownloadAllowed; otherwise the
        // event is handed off without the file.
        if (!new File(audio.getDataOnePath()).exists() &&
                (audio.isAutoDownload() ? true : isAutoDownloadAllowed(VippieApplication.getSettings().getAudioAutoDownload()))) {
            int err = downloadOriginal(context, audio);
            if (err != 200) {
                audio.setError(context, Integer.toString(err));
                return;
            }
        }
        getFactory(audio).send(context, data);
    }

    @Override
    public final void prepare(Context context, EventData data) {
        ImageAttachmentEventData msg = (ImageAttachmentEventData) data;
        switch (msg.state) {
        // State -1 with no attachment id in data1 is moved to state 0 and marked dirty, so the
        // next prepare takes the upload branch; with an id, the attachment is fetched by that id
        // and the event finished.
        case -1:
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
                String result = getFactory(data).uploadData(context, msg.number, msg.getDataTwoPath(), msg.getMimeType(), null, msg);
                // Upload results of three characters or fewer are treated as error codes and
                // stored through setError, e.g. "500"; a longer result is the attachment id and
                // goes into data1.
                if (result.length() > 3) {
                    msg.withData1(result);
                    // After a successful upload the staged file at the data-two path is renamed to
                    // the data-one path and data2 is cleared, before the event is marked dirty and
                    // finished.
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
        // Every other state, including -2 since there is no case for it here, hands off to the
        // handler's prepare only once the original exists locally, downloading it first when it is
        // absent.
        default:
            if (new File(msg.getDataOnePath()).exists()) {
                getFactory(data).prepare(context, msg);
            } else {
                int err = downloadOriginal(context, msg);
                if (err == 200) {
                    getFactory(data).prepare(context, msg);
                } else {
                    msg.setError(context, Integer.toString(err));
                }
            }
            break;
        }
    }

    @Override
    public final TextEventDataParser createParser() {
        return parser;
    }
}
