/*
 * Builds the info screen for one event: a list showing the event itself plus a child fragment with
 * delivery details. onCreateView picks the entry type from the event, attaches a
 * TimestampEventAdapter and starts a loader whose id is that type's ordinal. onCreateLoader maps
 * the id back to a type and queries the single event row, and onLoadFinished hands the cursor to
 * the adapter. onViewCreated then puts MessageInfoDataFragment or GroupChatInfoFragment into the
 * data container, relying on type and event set in onCreateView.
 */
package unique.packagename.messages.info;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import betlic.fortis.yungo.R;

import unique.packagename.VippieListFragment;
import unique.packagename.events.EventsColumns;
import unique.packagename.events.GroupChatContract;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.adapter.TimestampEventAdapter;
import unique.packagename.events.data.EventData;
import unique.packagename.events.entry.EntryProvider;

public final class MessageInfoFragment extends VippieListFragment implements LoaderManager.LoaderCallbacks {

	private TimestampEventAdapter adapter;
	private EventData event;
	private EntryProvider.Type type;

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		adapter.changeCursor(cursor);
	}

	public static MessageInfoFragment newInstance(EventData eventData) {
		MessageInfoFragment messageInfoFragment = new MessageInfoFragment();
		Bundle args = new Bundle();
		args.putParcelable("msg", eventData);
		messageInfoFragment.setArguments(args);
		return messageInfoFragment;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_info_fragment, container, false);

		Bundle args = getArguments();
		event = args.getParcelable("msg");

		// Event type 3 uses the one-to-one message entries and query; every other type is treated
		// as a group chat.
		if (event.getType() == 3) {
			type = EntryProvider.Type.MESSAGE;
		} else {
			type = EntryProvider.Type.GROUP_CHAT;
		}

		adapter = new TimestampEventAdapter(getContext(), new MessageInfoEntryProvider(type));
		setListAdapter(adapter);

		// Using the ordinal as loader id lets onCreateLoader recover the type with values()[id].
		getLoaderManager().initLoader(type.ordinal(), null, this);
		return view;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FragmentManager childFragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = childFragmentManager.beginTransaction();

		if (type.equals(EntryProvider.Type.MESSAGE)) {
			MessageInfoDataFragment dataFragment = new MessageInfoDataFragment();
			Bundle args = new Bundle();
			args.putParcelable("msg", event);
			dataFragment.setArguments(args);
			// replace keeps a single details fragment in the container when the view is created
			// again.
			transaction.replace(R.id.message_info_data_container, dataFragment).commit();

		} else {
			transaction.replace(R.id.message_info_data_container, GroupChatInfoFragment.newInstance(event)).commit();
		}
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		EntryProvider.Type type = EntryProvider.Type.values()[id];
		CursorLoader loader = null;
		long eventId = event.eventId;
		switch (type) {
			case MESSAGE:
				loader = new CursorLoader(
					getActivity(),
					MessagesContract.messagesUri,
					EventsColumns.eventsProjection,
					"events._id=? ",
					new String[]{String.valueOf(eventId)},
					null);
				break;
			// Group chats query the thread URI with the projection that includes thread columns;
			// both cases select only the row whose _id equals the event id.
			case GROUP_CHAT:
				loader = new CursorLoader(
					getActivity(),
					GroupChatContract.groupChatThreadUri,
					EventsColumns.eventsWithThreadsProjection,
					"events._id=? ",
					new String[]{String.valueOf(eventId)},
					null);
		}
		return loader;
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// Clears the adapter's cursor when the loader is reset.
		adapter.changeCursor(null);
	}

}
