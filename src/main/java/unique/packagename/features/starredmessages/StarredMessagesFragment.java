/*
 * Lists starred messages in an EventAdapter fed by a CursorLoader and opens the matching
 * conversation on tap. newInstance packs the number, all flag and chat type into arguments.
 * onCreateView maps them to an EntryProvider.Type and uses its ordinal as the loader id.
 * onCreateLoader turns that id back into a type to choose the content URI and selection, and the
 * finished cursor is swapped into the adapter.
 */
package unique.packagename.features.starredmessages;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import betlic.fortis.yungo.R;

import unique.packagename.VippieListFragment;
import unique.packagename.events.EventsColumns;
import unique.packagename.events.GroupChatContract;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.adapter.EventAdapter;
import unique.packagename.events.data.EventData;
import unique.packagename.events.entry.EntryHolder;
import unique.packagename.events.entry.EntryProvider;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.widget.PolicyOptionsChatFragment;
import unique.packagename.widget.PolicyOptionsChatFragment.ChatType;

public final class StarredMessagesFragment extends VippieListFragment implements
		LoaderCallbacks {

	private EventAdapter adapter;

	private ChatType chatType;

	@Override
	public final void onLoadFinished(Loader loader, Object cursor) {
		adapter.changeCursor((Cursor) cursor);
	}

	/**
	 * The chat type is stored as a Serializable, so onCreateView reads it back with
	 * getSerializable and a cast.
	 */
	public static StarredMessagesFragment newInstance(String number, boolean all, ChatType chatType) {
		StarredMessagesFragment f = new StarredMessagesFragment();
		Bundle args = new Bundle();
		args.putBoolean("all", all);
		args.putString("number", number);
		args.putSerializable("chattype", chatType);
		f.setArguments(args);
		return f;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.messages_starred_fragment, null);

		EntryProvider.Type type;
		// The all flag takes precedence, and the chat type is only read when it is false; any chat
		// type other than FREE_CHAT, null included, selects GROUP_CHAT.
		if (getArguments().getBoolean("all")) {
			type = EntryProvider.Type.ALL;
		} else {
			chatType = (ChatType) getArguments().getSerializable("chattype");
			if (chatType == PolicyOptionsChatFragment.ChatType.FREE_CHAT) {
				type = EntryProvider.Type.MESSAGE;
			} else {
				type = EntryProvider.Type.GROUP_CHAT;
			}
		}
		adapter = new EventAdapter(getContext(), new StarredEntryTypeProvider(type));
		setListAdapter(adapter);

		// Using the ordinal as the loader id lets onCreateLoader recover the type with
		// values()[id], and the arguments bundle travels along to supply the number.
		getLoaderManager().initLoader(type.ordinal(), getArguments(), this);

		return view;
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
		EntryProvider.Type type = EntryProvider.Type.values()[id];
		switch (type) {
		case MESSAGE:
			// Only rows for this number with star equal to 1; the ALL case drops the number filter
			// and needs no selection arguments.
			return new CursorLoader(getActivity(), MessagesContract.messagesUri, EventsColumns.eventsProjection, "number=? AND star=1", new String[] { arguments.getString("number") }, null);
		case GROUP_CHAT:
			return new CursorLoader(getActivity(), GroupChatContract.groupChatThreadUri, EventsColumns.eventsWithThreadsProjection, "number=? AND star=1", new String[] { arguments.getString("number") }, null);
		case ALL:
			return new CursorLoader(getActivity(), EventsColumns.eventsThreadUri, EventsColumns.eventsWithThreadsProjection, "star=1", null, null);
		}

		return null;
	}

	@Override
	public final void onLoaderReset(Loader arg0) {
	}

	/**
	 * The row's tag must be the EntryHolder set by the adapter; its event type picks the target
	 * screen, and types other than 3 and 4 open nothing.
	 */
	@Override
	public final void onListItemClick(ListView l, View v, int position, long id) {
		EntryHolder holder = (EntryHolder) v.getTag();
		EventData eventData = holder.eventData;
		Intent intent = null;
		switch (eventData.getType()) {
		case 3:
			// one-to-one message
			intent = MessagesFragmentActivity.createIntent(getActivity(), eventData.toSipFormattedUri(), null);
			intent.putExtra("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", eventData.timestamp);
			break;
		case 4:
			// group chat message
			intent = GroupChatActivity.createIntent(getActivity(), eventData.number);
			intent.putExtra("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", eventData.timestamp);
			break;
		default:
			return;
		}
		// NEW_TASK with CLEAR_TOP brings an existing instance of the chat activity forward by
		// finishing the activities above it, rather than stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public final String getTitle(Context context) {
		return null;
	}
}
