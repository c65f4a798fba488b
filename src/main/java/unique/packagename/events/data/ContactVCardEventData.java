/*
 * Represents a contact shared as vCard text, stored under VcardContract. parseReplay keeps the raw
 * text in "data1". Through ez-vcard and the custom scribes, it also extracts the formatted name
 * ("data2"), a contact login ("data3") and an avatar reference, either an attachment ID ("data4")
 * or a temporary ID ("data5"). These extras drive the message parts: a fixed attachment header, a
 * body of the name plus ".vcf", and the raw vCard as footer. Avatar paths are built from those IDs
 * under a hidden attachments folder, and createOutgoing gives the new event its own copy of a
 * temporary avatar.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.sip.SipUri;

import ezvcard.VCard;
import ezvcard.android.AndroidCustomFieldScribe;
import ezvcard.io.text.VCardReader;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import unique.packagename.contacts.vcard.AvatarCustomField;
import unique.packagename.contacts.vcard.AvatarCustomFieldScribe;
import unique.packagename.contacts.vcard.ContactIdCustomField;
import unique.packagename.contacts.vcard.ContactIdScribe;
import unique.packagename.events.VcardContract;
import unique.packagename.util.StorageUtils;

public class ContactVCardEventData extends EventData {
    private static final String TAG = ContactVCardEventData.class.getSimpleName();

    public static final Parcelable.Creator<ContactVCardEventData> CREATOR = new Parcelable.Creator<ContactVCardEventData>() {
        public ContactVCardEventData createFromParcel(Parcel in) {
            return new ContactVCardEventData(in);
        }

        public ContactVCardEventData[] newArray(int size) {
            return new ContactVCardEventData[size];
        }
    };

    public static ContactVCardEventData create(SipUri uri, String data1) {
        final ContactVCardEventData res = new ContactVCardEventData(uri, new Date().getTime(), data1);
        final int wholeLength = 8; // for hex ID value
        // Takes six hex digits from the UUID's first group, as in the audio event.
        res.confId = UUID.randomUUID().toString().substring(2, wholeLength);
        return res;
    }

    public ContactVCardEventData() {
    }

    private ContactVCardEventData(SipUri uri, long received, String vCard) {
        super(uri, received, 0);
        parseReplay(vCard);
        this.subType = 5;
    }

    public final void parseReplay(String vCard) {
        // Stored before parsing, so text that fails to parse still keeps "data1" while "data2" to
        // "data5" are left untouched.
        putExtra("data1", vCard);

        final VCard card = parseVCard(vCard);
        if (card == null)
            return;
        // A vCard without a formatted name stores "", so getBody then yields just ".vcf".
        putExtra("data2", card.getFormattedName() != null ? card.getFormattedName().getValue() : "");
        final ContactIdCustomField id = card.getProperty(ContactIdCustomField.class);
        putExtra("data3", id != null ? id.login : "");

        final AvatarCustomField avatar = card.getProperty(AvatarCustomField.class);
        if (avatar != null) {
            // An avatar property sets at most one of "data4" and "data5"; any other avatar type is
            // ignored.
            if (AvatarCustomField.AvatarType.ATT_ID.equals(avatar.avatarType))
                putExtra("data4", avatar.value);
            else if (AvatarCustomField.AvatarType.TEMP_ID.equals(avatar.avatarType))
                putExtra("data5", avatar.value);
        }
    }

    public ContactVCardEventData(Cursor c) {
        super(c);
    }

    public ContactVCardEventData(EventData e) {
        super(e);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected ContactVCardEventData(Parcel in) {
        super(in);
    }

    @Override
    protected final Uri getContentUri() {
        return VcardContract.CONTENT_URI;
    }

    /**
     * Re-parses "data1" on every call and returns the VCard, or null if reading fails.
     */
    public final VCard toContentValues() {
        return parseVCard(getExtra("data1"));
    }

    private static VCard parseVCard(String vCard) {
        final VCardReader cardReader = new VCardReader(vCard);
        VCard card = null;
        // Scribes must be registered before readNext so the avatar and contact-ID properties come
        // back as their custom classes; getProperty in parseReplay depends on that.
        cardReader.registerScribe(new AndroidCustomFieldScribe());
        cardReader.registerScribe(new AvatarCustomFieldScribe());
        cardReader.registerScribe(new ContactIdScribe());

        try {
            // Only the first card in the text is read; an IOException is logged and null is
            // returned.
            card = cardReader.readNext();
        } catch (IOException e) {
            Log.e(TAG, "", e);
        } finally {
            try {
                // Closing in finally runs on success and failure alike; a close error is only
                // logged.
                cardReader.close();
            } catch (IOException e) {
                Log.e(TAG, "", e);
            }
        }
        return card;
    }

    @Override
    public final String getHeader() {
        // Produces the constant "~[ATT RID:'0' type:'5' ext:'.vcf' or:'0']" regardless of the
        // event's data.
        return String.format(Locale.US, "~[ATT RID:'%s' type:'%d' ext:'%s' or:'%d']",
                0, 5, ".vcf", 0);
    }

    @Override
    public final String getFooter() {
        return getExtra("data1");
    }

    @Override
    public final String getBody() {
        return getExtra("data2") + ".vcf";
    }

    public static String getAvatarMimeType() {
        return "image/jpeg";
    }

    public final String getAttPath() {
        return getAttachmentPath(getExtra("data4"));
    }

    public final String getTempPath() {
        return getAttachmentPath(getExtra("data5"));
    }

    public final void setTempId(String tmpId) {
        putExtra("data5", tmpId);
    }

    public final String getAvatarPath() {
        String res;
        // The attachment ID wins; otherwise the temporary ID is used, whether or not it is empty.
        if (!TextUtils.isEmpty(getExtra("data4")))
            res = getAttachmentPath(getExtra("data4"));
        else
            res = getAttachmentPath(getExtra("data5"));
        return res;
    }

    public static String getAttachmentPath(String id) {
        // For example, an ID of "a/b/42" becomes file name "42" and the path ends in
        // "attachments/42.jpg".
        return StorageUtils.getHiddenPath("attachments/") + attachmentFileName(id) + ".jpg";
    }

    private static String attachmentFileName(String id) {
        // Keeps only the last path component, dropping any directory parts of the ID.
        return id == null ? null : new File(id).getName();
    }

    @Override
    public final EventData newEvent() {
        return new ContactVCardEventData();
    }

    @Override
    public final EventData createOutgoing(String uri, String entryUri, int type) {
        final ContactVCardEventData res = (ContactVCardEventData) super.createOutgoing(uri, entryUri, type);
        // Copies the temporary avatar to a new temporary ID for the outgoing event
        if (TextUtils.isEmpty(getExtra("data4")) && !TextUtils.isEmpty(getExtra("data5"))) {
            try {
                res.setTempId(Long.toString(new Date().getTime()));
                StorageUtils.copyFile(getTempPath(), res.getTempPath());
            } catch (IOException e) {
                Log.e(TAG, "", e);
                res.setTempId("");
            }
        }
        return res;
    }
}
