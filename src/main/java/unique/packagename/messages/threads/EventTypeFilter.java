/*
 * Each constant bundles what a list screen needs: title resource, entry type provider, content
 * URI, projection, selection, and an optional ArgsProvider that fills the selection's "?"
 * placeholders. EventThreadFragment stores a constant's name in its arguments, rebuilds it with
 * valueOf, and passes these values straight into a CursorLoader. Thread filters query threadsUri
 * by type 3 and 4, with ARCHIVED also requiring th_archive = 1; attachment filters query messages
 * or group chat rows by number with subtype 6 for files or 7 for links; VOICEMAIL has no selection
 * at all.
 */
package unique.packagename.messages.threads;

import android.net.Uri;
import android.os.Bundle;

import betlic.fortis.yungo.R;

import unique.packagename.events.EventsColumns;
import unique.packagename.events.GroupChatContract;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.VoicemailsContract;
import unique.packagename.events.entry.IEntryTypeProvider;

public enum EventTypeFilter {
	/**
	 * ARCHIVED and RECENT use the same provider class and differ only by the th_archive = 1
	 * condition; a null ArgsProvider means the selection has no placeholders.
	 */
	ARCHIVED(R.string.archive_chat_tittle,
			new ArchivedRecentTypeProvider(), MessagesContract.threadsUri, EventsColumns.eventsWithThreadsProjection,
			"type in (3,4) AND th_archive =1", null), GROUP_CHAT(R.string.forward_tab_gc, new GroupChatTypeProvider(),
			MessagesContract.threadsUri, EventsColumns.eventsWithThreadsProjection, "type = 4", null), RECENT(
			R.string.forward_tab_recent, new ArchivedRecentTypeProvider(),MessagesContract.threadsUri,
			EventsColumns.eventsWithThreadsProjection, "type in (3,4)", null), FILE_ATTACHMENTS_FREE_CHAT(
			R.string.policy_media_links_docs, new FileAttachmentTypeProvider(), MessagesContract.messagesUri,
			EventsColumns.eventsProjection, "number=? AND subtype = 6", new ArgsProvider() {
				@Override
				public String[] provideArgs(Bundle arguments) {
					// One value for the single "number=?" placeholder; a bundle without "number"
					// yields a null argument.
					return new String[] { arguments.getString("number") };
				}
			}), FILE_ATTACHMENTS_GROUP_CHAT(R.string.policy_media_links_docs, new FileAttachmentTypeProvider(),
			GroupChatContract.groupChatUri, EventsColumns.eventsProjection, "number=? AND subtype = 6",
			new ArgsProvider() {
				@Override
				public String[] provideArgs(Bundle arguments) {
					return new String[] { arguments.getString("number") };
				}
			}), LINK_ATTACHMENTS_FREE_CHAT(R.string.policy_media_links_docs, new LinkAttachmentTypeProvider(),
			MessagesContract.messagesUri, EventsColumns.eventsProjection, "number=? AND subtype = 7",
			new ArgsProvider() {
				@Override
				public String[] provideArgs(Bundle arguments) {
					return new String[] { arguments.getString("number") };
				}
			}), LINK_ATTACHMENTS_GROUP_CHAT(R.string.policy_media_links_docs, new LinkAttachmentTypeProvider(),
			GroupChatContract.groupChatUri, EventsColumns.eventsProjection, "number=? AND subtype = 7",
			new ArgsProvider() {
				@Override
				public String[] provideArgs(Bundle arguments) {
					return new String[] { arguments.getString("number") };
				}
			}), VOICEMAIL(R.string.call_voicemail_displayname, new VoicemailTypeProvider(),
			VoicemailsContract.voicemailsUri, EventsColumns.eventsProjection, null, null);
	private final int titleId;
	private final IEntryTypeProvider provider;
	private final String where;
	private String[] projection;
	private Uri uri;
	private ArgsProvider argsProvider;

	private EventTypeFilter(final int titleId, final IEntryTypeProvider provider, Uri uri, String[] projection,
			String where, ArgsProvider argsProvider) {
		this.titleId = titleId;
		this.provider = provider;
		this.uri = uri;
		this.projection = projection;
		this.where = where;
		this.argsProvider = argsProvider;
	}

	public final int getTitleId() {
		return titleId;
	}

	public final IEntryTypeProvider getProvider() {
		return provider;
	}

	public final String getWhere() {
		return where;
	}

	/**
	 * The stored array is returned as is, so changes by a caller would affect every later query of
	 * this constant.
	 */
	public final String[] getProjection() {
		return projection;
	}

	public final Uri getUri() {
		return uri;
	}

	/**
	 * Returns null for constants without an ArgsProvider, which a CursorLoader accepts as no
	 * selection arguments.
	 */
	public final String[] getArgs(Bundle arguments) {
		return argsProvider != null ? argsProvider.provideArgs(arguments) : null;

	}

}
