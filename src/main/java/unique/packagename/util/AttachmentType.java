/*
 * Builds one-line attachment descriptions from a static table that maps each content type to a
 * Unicode code point and a string resource. describeAttachment turns the code point into a
 * character and follows it with a space and the localized label. describeFileAttachment uses the
 * symbol of the type 6 entry but puts the given file name in place of the label.
 */
package unique.packagename.util;

import android.content.Context;

import betlic.fortis.yungo.R;

import java.util.LinkedHashMap;

public final class AttachmentType {

	/**
	 * The code point can lie above 0xFFFF, so Character.toChars is used and may return a surrogate
	 * pair.
	 */
	private int codePoint;
	private int labelRes;

	// keyed by message content type
	static final LinkedHashMap<Integer, AttachmentType> types = new LinkedHashMap<Integer, AttachmentType>();

	static {
		types.put(1, new AttachmentType(128204, R.string.location_attachment));
		types.put(2, new AttachmentType(128247, R.string.image_attachment));
		types.put(4, new AttachmentType(127925, R.string.audio_attachment));
		types.put(3, new AttachmentType(128249, R.string.video_attachment));
		types.put(6, new AttachmentType(128196, R.string.notification_file_attachment));
		types.put(5, new AttachmentType(128100, R.string.notification_vcard_attachment));
	}

	private AttachmentType(int codePoint, int labelRes) {
		this.codePoint = codePoint;
		this.labelRes = labelRes;
	}

	/**
	 * Returns null for a type that has no table entry.
	 */
	public static String describeAttachment(Context context, int type) {
		String description = null; 
		if (types.containsKey(type)) {
			AttachmentType info = types.get(type);
			description = new String(Character.toChars(info.codePoint)) + " " + context.getString(info.labelRes);
		}
		return description;
	}

	public static String describeFileAttachment(String fileName) {
		String description = null; 
		if (types.containsKey(6)) {
			AttachmentType info = types.get(6);
			description = new String(Character.toChars(info.codePoint)) + " " + fileName;
		}
		return description;
	}
}
