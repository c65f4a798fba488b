package unique.packagename.events;

import android.net.Uri;

/**
 * Parent of GroupChatContract and, through it, of GroupChatNotification.
 */
public interface MessagesContract extends EventsColumns {

	public final Uri messagesUri = Uri.withAppendedPath(eventsUri, "messages");

}
