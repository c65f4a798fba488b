/*
 * Enumerates the attachment actions the picker can offer. Each pairs a string resource for its
 * label with a drawable for its icon, and the adapter reads both through the getters. Item parcels
 * store these constants by ordinal.
 */
package unique.packagename.messages.picker;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import betlic.fortis.yungo.R;

public enum MessageActionPickerTypes {
    CAMERA(R.string.attachment_menu_camera, R.drawable.messages_camera),
    GALLERY(R.string.attachment_menu_gallery, R.drawable.messages_gallery),
    PHOTO(R.string.attachment_menu_camera_photo, R.drawable.messages_camera),
    VIDEO(R.string.attachment_menu_camera_video, R.drawable.messages_video),
    LOCATION(R.string.attachment_menu_location, R.drawable.messages_location),
    CONTACT(R.string.attachment_menu_contact, R.drawable.messages_share_contact),
    DOCUMENT(R.string.attachment_menu_document, R.drawable.messages_documents),
    /**
     * Filler used to pad the grid's last row; its transparent background drawable keeps the
     * padding cells blank.
     */
    EMPTY(R.string.attachment_menu_empty, R.drawable.transparent_bg);

    @StringRes
    int idName;
    @DrawableRes
    int idIcon;

    MessageActionPickerTypes(@StringRes int idName, @DrawableRes int idIcon) {
        this.idName = idName;
        this.idIcon = idIcon;
    }

    public final int getIdIcon() {
        return idIcon;
    }

    public final int getIdName() {
        return idName;
    }
}
