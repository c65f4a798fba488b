/*
 * Handles shared-contact events whose vCard may reference an avatar image stored as an attachment,
 * with the avatar's attachment id kept in data4. send and the default prepare branch make sure the
 * avatar file is present locally, downloading it when an id exists but the file does not. prepare
 * in state 0 uploads a pending avatar, then rewrites the vCard text in data1 so its avatar
 * property carries the new attachment id before the temporary file is moved into place. Statuses
 * other than 200, and upload results of three characters or fewer, are stored through setError and
 * stop the hand-off to the handler from getFactory.
 */
package unique.packagename.events.factory;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import ezvcard.Ezvcard;
import ezvcard.io.chain.ChainingTextWriter;

import java.io.File;

import unique.packagename.attachement.AttachmentDownloader;
import unique.packagename.attachement.ChunkPosition;
import unique.packagename.contacts.vcard.AvatarCustomField;
import unique.packagename.contacts.vcard.AvatarCustomFieldScribe;
import unique.packagename.contacts.vcard.ContactIdScribe;
import unique.packagename.events.data.ContactVCardEventData;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.parser.ContactVCardEventDataParser;
import unique.packagename.events.data.parser.TextEventDataParser;
import unique.packagename.events.entry.ContactVCardEntryType;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.renderers.EventItemRenderer;
import unique.packagename.events.renderers.TextRenderer;
import unique.packagename.util.StorageUtils;

public final class ContactVCardEventFactory extends AbstractEventFactory {
    /**
     * A single parser instance is shared by all instances and returned by createParser.
     */
    private static final ContactVCardEventDataParser parser = new ContactVCardEventDataParser();

    @Override
    public final EventData newEvent() {
        return new ContactVCardEventData();
    }

    @Override
    public final EventData newEventFromCursor(Cursor cursor) {
        return new ContactVCardEventData(cursor);
    }

    @Override
    public final EventData copyEvent(EventData data) {
        return new ContactVCardEventData(data);
    }

    @Override
    public final EventEntry createEntry() {
        return new ContactVCardEntryType();
    }

    @Override
    public final EventItemRenderer createTask() {
        return new TextRenderer();
    }

    @Override
    public final TextEventDataParser createParser() {
        return parser;
    }

    @Override
    public final void send(Context context, EventData data) {
        ContactVCardEventData msg = (ContactVCardEventData) data;
        // A contact with no avatar id in data4 has nothing to fetch and is handed off at once, as
        // is one whose avatar file already exists at the attachment path.
        if (TextUtils.isEmpty(msg.getExtra("data4"))) {
            getFactory(data).send(context, data);
        } else if (new File(msg.getAttPath()).exists())  {
            getFactory(data).send(context, data);
        } else {
            int err = download(context, msg);
            if (err == 200) {
                getFactory(data).send(context, data);
            } else {
                data.setError(context, Integer.toString(err));
            }
        }
    }

    /**
     * Downloads the avatar synchronously into the attachment path; the offset of the returned
     * ChunkPosition is added to transferredBytes and its index is returned as the status, where
     * 200 means success.
     */
    private static int download(Context context, ContactVCardEventData data) {
        AttachmentDownloader task = new AttachmentDownloader(context, AttachmentDownloader.Type.ORIG,
                data.getAttPath(), data.getExtra("data4"), null);
        ChunkPosition pos = task.downloadSync();
        data.transferredBytes += pos.offset; 
        return pos.index;
    }

    @Override
    public final void prepare(Context context, EventData data) {
        ContactVCardEventData msg = (ContactVCardEventData) data;
        switch (msg.state) {
        // State -2 skips all file handling and goes straight to the handler's prepare.
        case -2:
            getFactory(data).prepare(context, msg);
            break;
        // With no avatar id, state -1 moves to state 0 and is marked dirty so the next prepare can
        // upload; otherwise the attachment is fetched by id and the event finished.
        case -1:
            if (TextUtils.isEmpty(msg.getExtra("data4"))) {
                msg.state = 0;
                msg.markDirty(context);
            } else {
                int err = getFactory(data).downloadAttachment(context, msg.getExtra("data4"), msg.number);
                if (err == 200) {
                    getFactory(data).finish(msg, context);
                } else {
                    msg.setError(context, String.valueOf(err));
                }
            }
            break;
        case 0:
            // An upload happens only when data5 is set and no attachment id exists yet in data4;
            // in every other case the event is finished as is.
            if (!TextUtils.isEmpty(msg.getExtra("data5")) && TextUtils.isEmpty(msg.getExtra("data4"))) {
                String result = getFactory(data).uploadData(context, msg.number, msg.getTempPath(), ContactVCardEventData.getAvatarMimeType(), null, msg);
                if (result.length() > 3) {
                    // Any existing avatar property is removed first, so the card ends up with
                    // exactly the one avatar reference added below.
                    ezvcard.VCard vcard = msg.toContentValues();
                    vcard.removeProperties(AvatarCustomField.class);
                    ChainingTextWriter writer = Ezvcard.write(vcard);
                    // Both custom scribes are registered so the contact-id and avatar properties
                    // can be written as text.
                    writer.register(new ContactIdScribe());
                    writer.register(new AvatarCustomFieldScribe());
                    // The property is added after Ezvcard.write but before go(), which serializes
                    // the card at that moment, so the new attachment id is included in the text
                    // stored in data1.
                    vcard.addProperty(AvatarCustomField.create(AvatarCustomField.AvatarType.ATT_ID, result));
                    msg.putExtra("data1", writer.go());
                    msg.putExtra("data4", result);
                    // The uploaded temporary file is renamed to the attachment path and the temp
                    // id cleared, so later sends find the avatar locally without downloading it.
                    StorageUtils.renameFile(msg.getTempPath(), msg.getAttPath());
                    msg.setTempId("");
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
            // Other states hand off directly when there is no avatar id or the file exists, and
            // download the avatar first otherwise.
            if (TextUtils.isEmpty(msg.getExtra("data4"))) {
                getFactory(data).prepare(context, msg);
            } else if (!new File(msg.getAttPath()).exists()) {
                int err = download(context, msg);
                if (err == 200) {
                    getFactory(data).prepare(context, msg);
                } else {
                    msg.setError(context, Integer.toString(err));
                }
            } else {
                getFactory(data).prepare(context, msg);
            }
            break;
        }
    }
}
