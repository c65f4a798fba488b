/*
 * Shows a list of message threads, attachments or voicemails chosen by an EventTypeFilter, loaded
 * through a CursorLoader and sorted newest first. newInstance stores the filter name and a number
 * in the arguments; onCreateView rebuilds the filter, builds the adapter from the filter's
 * provider and starts loader 0, and the loader callbacks swap the adapter's cursor. For file
 * attachment filters a search box writes its text into searchHelper.label and restarts the loader,
 * which then adds a like clause on data5. Clicks on attachments go to the adapter; other clicks
 * open a chat activity chosen by event type.
 */
package unique.packagename.messages.threads;

import com.jalvatra.sip.SipFormattedUri;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unique.packagename.BaseListFragment;
import unique.packagename.events.adapter.EventAdapter;
import unique.packagename.events.data.EventData;
import unique.packagename.events.entry.EntryHolder;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.StyleConfig;

public final class EventThreadFragment extends BaseListFragment implements LoaderCallbacks {
	private EventAdapter adapter;
	StyleConfig searchHelper;

	public static EventThreadFragment newInstance(EventTypeFilter filter, String number) {
		final EventThreadFragment f = new EventThreadFragment();
		final Bundle args = new Bundle();
		// The enum name is stored so onCreateView can rebuild the constant with valueOf; number
		// feeds the ArgsProvider of filters that select on "number=?".
		args.putString("type", filter.name());
		args.putString("number", number);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}

	/**
	 * Null until onCreateView has read the arguments; onCreateOptionsMenu returns early while it
	 * is null.
	 */
	EventTypeFilter filter;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (getArguments() != null) {
			// A missing "type" falls back to RECENT; a name that matches no constant makes valueOf
			// throw IllegalArgumentException.
			filter = EventTypeFilter
					.valueOf(getArguments().getString("type", EventTypeFilter.RECENT.name()));
		} else {
			// Without arguments there is no filter to query, so the host activity is finished and
			// no view is returned.
			Toast.makeText(getActivity(), "Cannot instantiate event thread", Toast.LENGTH_LONG).show();
			getActivity().finish();
			return null;
		}
		// Its label holds the current search text; onCreateLoader treats a null or empty label as
		// no search.
		searchHelper = new StyleConfig(R.style.searchTextHiglight, null);
		final View view = inflater.inflate(R.layout.specific_type_message_threads, container, false);

		setTitle(getString(filter.getTitleId()));
		adapter = new EventAdapter(getActivity(), filter.getProvider());
		setListAdapter(adapter);
		// Loader id 0 is the only one used; the search listener restarts the same id, so each new
		// result replaces the last.
		getLoaderManager().initLoader(0, null, this);
		return view;
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			// adapter is still null when onCreateView returned early without arguments.
			adapter.releaseBinders();
		}
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The row's tag is cast to EntryHolder, which carries the row's EventData.
		final EntryHolder holder = (EntryHolder) v.getTag();

		switch (filter) {
			case FILE_ATTACHMENTS_FREE_CHAT:
			case FILE_ATTACHMENTS_GROUP_CHAT:
				// Attachment rows open through the adapter; no intent is built here.
				adapter.bindItemForActivity(position, v, getActivity());
				return;
			default:
				if (getActivity() instanceof ThreadHost) {
					return;
				} else {
					final EventData eventData = holder.eventData;
					Intent intent = null;
					// Type 3 opens one-to-one messages through a SIP URI built from the event,
					// type 4 opens the group chat by its number, and any other type leaves intent
					// null so nothing starts.
					switch (eventData.getType()) {
						case 3:
							SipFormattedUri phone = eventData.toSipFormattedUri();
							intent = MessagesFragmentActivity.createIntent(getActivity(), phone, null);
							break;
						case 4:
							intent = GroupChatActivity.createIntent(getActivity(), eventData.number);
							break;
						default:
					}
					if (intent != null) {
						switch (filter) {
							case LINK_ATTACHMENTS_FREE_CHAT:
							case LINK_ATTACHMENTS_GROUP_CHAT:
								// Link filters add the clicked row's timestamp under
								// EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP before starting the chat.
								intent.putExtra("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP",
										eventData.timestamp);
								break;
							default:
								break;
						}
						startActivity(intent);
					}
				}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (TextUtils.isEmpty(searchHelper.label)) {
			return new CursorLoader(getActivity(), filter.getUri(), filter.getProjection(), filter.getWhere(),
					filter.getArgs(getArguments()), "timestamp DESC");
		} else {
			// Search is only offered for file attachment filters, whose ArgsProvider gives one
			// argument; for the text "doc" and number "+123", the arguments become ["+123",
			// "%doc%"] and the selection becomes "number=? AND subtype = 6 AND (data5 like ? )".
			String newProjection = "%" + searchHelper.label + "%";

			// the search pattern is appended as the last selection argument
			List<String> argsList = new ArrayList<>(Arrays.asList(filter.getArgs(getArguments())));
			argsList.add(newProjection);
			String[] args2 = (argsList.toArray(new String[argsList.size()]));

			return new CursorLoader(getActivity(), filter.getUri(), filter.getProjection(), filter.getWhere()
					+ " AND (data5 like ? )", args2,
					"timestamp DESC");
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		final Cursor cursor = (Cursor) data;
		// Each load, including restarts from the search box, replaces the adapter's cursor.
		adapter.changeCursor(cursor);

	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the cursor on reset so the adapter no longer reads data the loader has given up.
		adapter.changeCursor(null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (filter == null) {
			return;
		}
		// Only the two file attachment filters get a search menu; other filters add no items.
		switch (filter) {
			case FILE_ATTACHMENTS_GROUP_CHAT:
			case FILE_ATTACHMENTS_FREE_CHAT:
				inflater.inflate(R.menu.search_web, menu);
				SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
				// Starts with an empty query, not submitted, and no keyboard focus.
				searchView.setQuery("", false);
				searchView.clearFocus();

				super.onCreateOptionsMenu(menu, inflater);
				searchView.setOnQueryTextListener(new OnQueryTextListener() {

					@Override
					public boolean onQueryTextSubmit(String query) {

						// Returning false leaves submit to the default handling; filtering already
						// happens on every text change.
						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						// Each change stores the text and restarts loader 0 so onCreateLoader
						// builds the query with the new pattern; returning true marks the change
						// handled.
						searchHelper.label = newText;
						getLoaderManager().restartLoader(0, null, EventThreadFragment.this);
						return true;
					}
				});
				break;

			default:
				break;
		}

	}
}
