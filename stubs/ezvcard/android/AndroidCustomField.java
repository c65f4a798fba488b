/*
 * Stand-in for ezvcard.android.AndroidCustomField of ez-vcard-android, which the registry does not
 * serve: an X-ANDROID-CUSTOM property, the Android data kind (e.g. "vnd.android.cursor.item/nickname")
 * followed by its values.
 */
package ezvcard.android;

import java.util.ArrayList;
import java.util.List;

import ezvcard.property.VCardProperty;

public class AndroidCustomField extends VCardProperty {
	public String type;
	public final List<String> values = new ArrayList<String>();
}
