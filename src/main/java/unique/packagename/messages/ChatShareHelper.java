/*
 * Turns one chat's stored history into an e-mail share chooser. loadEvents queries the single or
 * group chat table, ordered by timestamp, and turns each row into an event through the factory
 * that the row selects. createShareIntent then writes one dated line per event into the mail body
 * and attaches image files and newly written vCard files. Sender names come from getDisplayName,
 * which prefers the matching contact's name, then the event's own display name, then the group
 * sender or the number.
 */
package unique.packagename.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.util.Log;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.events.EventsContract;
import unique.packagename.events.GroupChatContract;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.data.ContactVCardEventData;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.GroupChatEventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.factory.EventFactories;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.util.DateFormatUtil;
import unique.packagename.util.StorageUtils;

public class ChatShareHelper {
    private static final String TAG = ChatShareHelper.class.getSimpleName();
    /**
     * Cap on the running attachment total: 20 × 1024 × 1024 = 20 971 520 bytes.
     */
    private static final long MAX_CHAT_SHARE_FILE_SIZE = 20 * 1024 * 1024;


    /**
     * Builds a chooser intent that e-mails the history of the given chat, with its images and
     * contact cards attached.
     */
    public static Intent createShareIntent(Context context, SipUri chatUri, int chatType) {
        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from((Activity) context);
        builder.setType("message/rfc822");
        builder.setChooserTitle(R.string.email_chat);
        builder.setSubject(context.getString(R.string.app_name) + " " + context.getString(R.string.email_chat));

        StringBuilder emailText = new StringBuilder();
        List<EventData> chatEvents = loadEvents(context, chatUri, chatType);
        // total size of the attached files; images are only attached while it stays below 20 MB
        long attachmentSize = 0;
        for (EventData event : chatEvents) {
            String value;
            if (event instanceof GroupChatEventData) {
                EventsContract.GroupChatNotification.SubType subType = EventsContract.GroupChatNotification.SubType.fromSubtype(event.subType);
                // An unknown subtype leaves value null, so the check below falls back to the
                // event's body.
                if (subType == null) {
                    value = null;
                } else {
                    switch (subType) {
                        case DEL_YOU:
                            value = context.getString(R.string.gc_notification_deleted_local, getDisplayName(event));
                            break;
                        case DEL_MEMBER:
                            value = context.getString(R.string.gc_notification_deleted_simple, event.getExtra("data2"));
                            break;
                        case JOIN_GROUP:
                            value = context.getString(R.string.gc_notification_join_simple);
                            break;
                        case DEL_GROUP:
                            value = context.getString(R.string.gc_notification_group_del);
                            break;
                        case LEAVE_GROUP:
                            value = context.getString(R.string.gc_notification_left_simple);
                            break;
                        case SUBJECT_CHANGE:
                            if (event.hasError()) {
                                value = context.getString(R.string.gc_notification_subject_err, event.getExtra("data1"), event.getExtra("data2"));
                            } else {
                                value = context.getString(R.string.gc_notification_subject_simple, event.getExtra("data1"), event.getExtra("data2"));
                            }
                            break;
                        // Subtypes without their own case get the "empty" sentinel, which becomes
                        // null below, so the event adds no text line at all.
                        default:
                            value = "empty";
                            break;
                    }
                }
                // There are three outcomes: the sentinel becomes null (no line), a blank result
                // falls back to the body, and any other text is kept.
                if (!TextUtils.isEmpty(value)) {
                    if (value.equals("empty")) {
                        value = null;
                    }
                } else {
                    value = event.getBody();
                }
            } else {
                value = event.getBody();
            }
            // Each line reads "<date time> - <sender>: <text>". Incoming events name the other
            // side and outgoing ones use the user name from the application settings.
            if (!TextUtils.isEmpty(value))
                emailText.append(String.format("%s - %s: %s",
                        DateFormatUtil.formatDateTime(context, new Date(event.timestamp)),
                        event.isIncoming() ? getDisplayName(event) : VippieApplication.getSettings().getUserName(),
                        value)).append("\n");

            if (event instanceof ImageAttachmentEventData) {
                String filePath = ((ImageAttachmentEventData) event).getDataOnePath();
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    // Image events whose file is missing add nothing and are skipped without a
                    // message.
                    if (file.exists()) {
                        // The size is added before the check. With 15 MB already counted, an 8 MB
                        // image makes 23 MB and is left out, and because the total never shrinks,
                        // every later image is left out too.
                        attachmentSize += file.length();
                        if (attachmentSize < MAX_CHAT_SHARE_FILE_SIZE) {
                            builder.addStream(Uri.fromFile(file));
                        }
                    }
                }
            } else if (event instanceof ContactVCardEventData) {
                ContactVCardEventData vcard = (ContactVCardEventData) event;
                // The card text from extra data1 is written to a .vcf file named after extra data2
                // under the hidden attachments folder.
                String fileName = StorageUtils.getHiddenPath("attachments/") + vcard.getExtra("data2") + ".vcf";
                File vcardFile = new File(fileName);
                try {
                    StorageUtils.writeString(vcardFile, vcard.getExtra("data1"));
                    attachmentSize += vcardFile.length();
                    // vCards are attached without checking the limit, but their size still adds to
                    // the total that later images are tested against.
                    builder.addStream(Uri.fromFile(vcardFile));
                } catch (IOException ioe) {
                    Log.e(TAG, "ContactVCard: Problem saving vcf file in temp directory", ioe);
                }
            }
        }

        // The body is set once, after the loop, and holds every line built above.
        builder.setText(emailText.toString());
        return builder.createChooserIntent();
    }

    private static List<EventData> loadEvents(Context context, SipUri withUri, int type) {
        Cursor cursor = null;
        // Any type other than 3 or 4 leaves the cursor null, so an empty list is returned.
        switch (type) {
            // single chat
            case 3:
                // Single chats match on the URI's number, with rows sorted oldest first by
                // timestamp.
                cursor = context.getContentResolver().query(
                        MessagesContract.messagesUri,
                        MessagesContract.projection,
                        "number=?",
                        new String[]{withUri.getNumber()},
                        "timestamp");
                break;
            // group chat
            case 4:
                // Group chats match the thread's number column against the URI's user part
                // instead.
                cursor = context.getContentResolver().query(GroupChatContract.groupChatThreadUri, GroupChatContract.projection,
                        "number=?",
                        new String[]{withUri.user},
                        "timestamp");
                break;
            default:
                break;
        }
        List<EventData> events = new ArrayList<EventData>();
        if (cursor != null && cursor.moveToFirst()) {
            int contentProviderInt;
            int chatType;
            do {
                // Columns 6 and 7 together choose the factory; a row whose pair has no factory is
                // dropped from the list.
                contentProviderInt = cursor.getInt(6);
                chatType = cursor.getInt(7);
                IEventFactory factory = EventFactories.getFactory(contentProviderInt, chatType);
                if (factory != null)
                    events.add(factory.newEventFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        // The cursor is closed here whether or not any row was read.
        if (cursor != null) {
            cursor.close();
        }
        return events;
    }

    private static String getDisplayName(EventData data) {
        // The name stays empty only when no contact is found and data is null.
        String displayName = "";
        Contact contact = ContactSourceHolder.contactSource.findContactForEvent(data, false);
        if (contact != null) {
            if (TextUtils.isEmpty(contact.name)) {
                displayName = getFallbackName(data);
            } else {
                displayName = contact.name;
            }
        } else {
            if (data != null) {
                displayName = data.displayName;
                if (TextUtils.isEmpty(displayName)) {
                    displayName = getFallbackName(data);
                }
            }
        }

        return displayName;
    }

    private static String getFallbackName(EventData data) {
        // Group chat events fall back to their sender field, and all other events to their number.
        if (data.isGroupChat()) {
            return data.gcFrom;
        }
        return data.number;
    }
}
