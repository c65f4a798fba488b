package unique.packagename.events;

import android.net.Uri;

/**
 * Parent of GroupChatContract and, through it, of GroupChatNotification.
 */
public interface MessagesContract extends EventsColumns {

	public final Uri messagesUri = Uri.withAppendedPath(eventsUri, "messages");

	public final Uri CONTENT_URI = messagesUri;

	/** One row a conversation: events joined with their thread, grouped by type and number. */
	public final Uri messagesThreadUri = eventsGroupByNameUri;

	public final Uri threadsUri = messagesThreadUri;

	public final Uri eventsGroupedUri = eventsGroupByNameUri;

	public final String[] projection = eventsProjection;

}
