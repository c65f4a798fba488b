/*
 * Stand-in for ezvcard.android.AndroidCustomFieldScribe of ez-vcard-android, which the registry
 * does not serve: reads and writes X-ANDROID-CUSTOM as semicolon-separated values, the first one
 * being the data kind.
 */
package ezvcard.android;

import java.util.ArrayList;
import java.util.List;

import ezvcard.VCardDataType;
import ezvcard.VCardVersion;
import ezvcard.io.scribe.VCardPropertyScribe;
import ezvcard.parameter.VCardParameters;

public class AndroidCustomFieldScribe extends VCardPropertyScribe<AndroidCustomField> {

	public AndroidCustomFieldScribe() {
		super(AndroidCustomField.class, "X-ANDROID-CUSTOM");
	}

	@Override
	protected VCardDataType _defaultDataType(VCardVersion version) {
		return VCardDataType.TEXT;
	}

	@Override
	protected String _writeText(AndroidCustomField property, VCardVersion version) {
		List<Object> parts = new ArrayList<Object>();
		parts.add(property.type);
		parts.addAll(property.values);
		return structured(parts.toArray());
	}

	@Override
	protected AndroidCustomField _parseText(String value, VCardDataType dataType, VCardVersion version,
			VCardParameters parameters, List<String> warnings) {
		SemiStructuredIterator it = semistructured(value);
		AndroidCustomField field = new AndroidCustomField();
		field.type = it.next();
		while (it.hasNext()) {
			field.values.add(it.next());
		}
		return field;
	}
}
