/*
 * Reads and writes the X-PHOTO vCard property, which carries an avatar reference as two
 * semicolon-separated components: a TYPE=<AvatarType> marker and the avatar value. Writing always
 * emits both components. Parsing falls back to ATT_ID when the marker is missing or names no known
 * type.
 */
package unique.packagename.contacts.vcard;

import android.text.TextUtils;

import ezvcard.VCardVersion;
import ezvcard.VCardDataType;
import ezvcard.io.CannotParseException;
import ezvcard.io.scribe.VCardPropertyScribe;
import ezvcard.parameter.VCardParameters;

import java.util.ArrayList;
import java.util.List;

import com.jalvatra.log.Logger;

import unique.packagename.contacts.vcard.AvatarCustomField.AvatarType;

/**
 * Field scribe for {@link AvatarCustomField}.
 */
public final class AvatarCustomFieldScribe extends VCardPropertyScribe<AvatarCustomField> {

    public AvatarCustomFieldScribe() {
        super(AvatarCustomField.class, "X-PHOTO");
    }

    @Override
    protected VCardDataType _defaultDataType(VCardVersion version) {
        return null;
    }

    @Override
    protected AvatarCustomField _parseText(String propertyValue, VCardDataType dataType,
                   VCardVersion version, VCardParameters context, List warnings) {
        return parseAvatarField(propertyValue);
    }

    @Override
    protected String _writeText(AvatarCustomField property, VCardVersion version) {
        AvatarCustomField field = property;
        AvatarType type = field.avatarType;
        List<String> list = new ArrayList<>();
        list.add("TYPE=" + type.name());
        list.add(field.value);
        return structured(list.toArray());
    }

    /**
     * Example: "TYPE=LOGIN;abc" gives LOGIN with value abc, and "TYPE=OTHER;abc" keeps ATT_ID. The
     * first component is consumed even when it does not start with TYPE, so "abc;def" yields
     * ATT_ID with value def. A text with no second component throws.
     */
    private static AvatarCustomField parseAvatarField(String value) {
        SemiStructuredIterator reader = semistructured(value);
        value = reader.next();
        if (value == null) {
            throw new CannotParseException("Property value is blank.");
        }

        AvatarType type = AvatarType.ATT_ID;
        if (value.startsWith("TYPE")) {
            String[] values = value.split("=");
            if (values.length == 2) {
                try {
                    type = AvatarType.valueOf(values[1]);
                } catch (IllegalArgumentException ignored) {
                    Logger.debug();
                }
            }
        }

        String avatarValue = reader.next();
        if (TextUtils.isEmpty(avatarValue)) {
            throw new CannotParseException("Property value is blank.");
        } else {
            AvatarCustomField resultByName = AvatarCustomField.create(type, avatarValue);
            return resultByName;
        }
    }
}
