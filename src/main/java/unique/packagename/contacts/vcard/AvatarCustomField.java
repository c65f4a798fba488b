package unique.packagename.contacts.vcard;

import ezvcard.property.VCardProperty;

/**
 * Avatar reference written under X-PHOTO by AvatarCustomFieldScribe.
 */
public class AvatarCustomField extends VCardProperty {

    /**
     * Also the type used when parsing finds no valid TYPE value.
     */
    public AvatarType avatarType = AvatarType.ATT_ID;

    public String value;

    public static AvatarCustomField create(AvatarType avatarType, String value) {
        AvatarCustomField result = new AvatarCustomField();
        result.avatarType = avatarType;
        result.value = value;
        return result;
    }

    public enum AvatarType {
        ATT_ID,

        /**
         * temporary id of an avatar image saved under attachments
         */
        TEMP_ID,

        /**
         * avatar identified by the contact's login
         */
        LOGIN;
    }
}
