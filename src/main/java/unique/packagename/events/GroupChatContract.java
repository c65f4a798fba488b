/*
 * Adds group-chat URIs under eventsUri and chooses projections. baseProjection covers event
 * columns only, while threadProjection and projection also include thread columns.
 */
package unique.packagename.events;

import android.net.Uri;

public interface GroupChatContract extends MessagesContract {

	public final Uri groupChatUri = Uri.withAppendedPath(eventsUri, "groupchat");

	public final Uri groupChatThreadUri = android.net.Uri.withAppendedPath(
			eventsUri, "groupchat_thread");

	public final String[] baseProjection = eventsProjection;

	public final String[] threadProjection = eventsWithThreadsProjection;

	public final String[] projection = eventsWithThreadsProjection;
}
