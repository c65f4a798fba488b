/*
 * Adds to the event factory contract the attachment steps the media factories call: uploading a
 * file for an id or short error code, downloading by attachment id, and finishing an event.
 */
package unique.packagename.events.factory;

import android.content.Context;
import android.support.annotation.Nullable;

import unique.packagename.events.data.EventData;

public interface AttachmentEventFactory extends IEventFactory {

    String uploadData(Context context, String number, String path, String mimeType, String thumb, @Nullable EventData data);

    int downloadAttachment(Context context, String attId, String number);

    void finish(EventData data, Context context);
}
