/*
 * Holds the provider's root content URI and the group-chat notification contract. Its SubType enum
 * maps the stored subtype integers 41 to 53 to named kinds. Each constant registers itself in the
 * shared subtypes map as it is constructed, and fromSubtype reads from that map.
 */
package unique.packagename.events;

import android.net.Uri;

import java.util.HashMap;

public interface EventsContract {
	public final Uri contentUri = Uri
			.parse("content://betlic.fortis.yungo.db.provider");

	public interface GroupChatNotification extends GroupChatContract {

		public final Uri groupChatNotificationUri = Uri.withAppendedPath(
				eventsUri, "gcnotification");

		public final Uri CONTENT_URI = groupChatNotificationUri;

		enum SubType {
			NEW_GROUP(41), LEAVE_GROUP(42), DEL_MEMBER(43), SUBJECT_CHANGE(44), PHOTO_CHANGE(
					45), ADD_MEMBER(46), DEL_GROUP(47), JOIN_GROUP(48), ADD_ADMINS(
					49), DEL_ADMINS(50), DEL_YOU(51), VIDEO_CHANGE(52), FAKE(53);

			private SubType(int subtype) {
				this.subtype = subtype;
				// register so the value can be looked up by its subtype
				subtypes.put(subtype, this);
			}

			public final int getSubtype() {
				return subtype;
			}

			/**
			 * Returns null for an integer with no constant, and also for null.
			 * GroupChatNotificationText treats a null result as not implemented.
			 */
			public static SubType fromSubtype(Integer subtype) {
				return subtypes.get(subtype);
			}

			private int subtype;
		}

		/**
		 * An interface field, so implicitly public static final. The enum constructor reads it,
		 * which initializes the map before the first put.
		 */
		HashMap<Integer, SubType> subtypes = new HashMap<Integer, SubType>();
	}
}
