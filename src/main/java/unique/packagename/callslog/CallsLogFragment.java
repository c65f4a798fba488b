/*
 * Lists grouped call-log events or voicemails, as chosen by the mode given to newInstance, which
 * is also the loader id. Mode 0 selects event types 1 and 2, mode 3 selects the same types with
 * direction 2, and mode 4 selects the voicemails. Loaded cursors go to an EventAdapter whose rows
 * come from CallsLogEntryTypeProvider. A contacts content observer refreshes the list while the
 * view exists, and a broadcast receiver updates the badge while the fragment is resumed. New calls
 * and voicemails are marked as seen when the fragment becomes visible, or when data loads while it
 * is visible.
 */
package unique.packagename.callslog;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import unique.packagename.BadgeFragment;
import unique.packagename.events.CallsContract;
import unique.packagename.events.EventsColumns;
import unique.packagename.events.VoicemailsContract;
import unique.packagename.events.adapter.EventAdapter;
import unique.packagename.notification.NotificationService;
import unique.packagename.util.imageloader.AppImageLoader;

public class CallsLogFragment extends BadgeFragment implements LoaderManager.LoaderCallbacks {
	private static final String TAG = CallsLogFragment.class.getSimpleName();
	private AlphaAnimation fadeAnimation;
	private CallsLogContentObserver contentObserver;
	private boolean showNumberCalls;
	private String number;
	private boolean showAllCalls;
	private BroadcastReceiver missCallReceiver;
	private int mode;
	EventAdapter adapter;

	public CallsLogFragment() {
		fadeAnimation = new AlphaAnimation(1.0F, 1.2F);
		contentObserver = new CallsLogContentObserver(this, new Handler());
		missCallReceiver = new MissedCallReceiver(this);
		// The fragment starts out not visible, so missed calls are marked as seen only after a
		// later setUserVisibleHint(true).
		setUserVisibleHint(false);
	}

	public static CallsLogFragment newInstance(int mode) {
		Bundle bundle = new Bundle();
		bundle.putInt("key_mode", mode);
		CallsLogFragment callsLogFragment = new CallsLogFragment();
		callsLogFragment.setArguments(bundle);
		return callsLogFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing key gives mode 0, the all-calls query.
		mode = getArguments().getInt("key_mode", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.callslog, container, false);
		// The observer is registered here and removed in onDestroyView, so each view has one
		// registration. With descendants set to true, changes to any contact URI under the root
		// trigger a refresh.
		getActivity().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		registerForContextMenu(getListView());
		getListView().setOnScrollListener(
				new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(AppImageLoader.getInstance(), false, true));
		// The extra comes from the hosting activity's intent; its presence chooses the number-only
		// flags over the all-calls flags.
		number = getActivity().getIntent().getStringExtra("EXTRA_NUMBER");
		if(number != null) {
			showAllCalls = false;
			showNumberCalls = true;
		} else {
			showAllCalls = true;
			showNumberCalls = false;
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created before initLoader so the first onLoadFinished has an adapter to
		// fill.
		adapter = new EventAdapter(getActivity(), new CallsLogEntryTypeProvider());
		setListAdapter(adapter);
		// Modes other than 0, 3 and 4 get a null loader from onCreateLoader.
		getLoaderManager().initLoader(mode, null, CallsLogFragment.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the receiver only updates the badge
		// while the fragment is resumed.
		getActivity().registerReceiver(missCallReceiver, new IntentFilter("betlic.fortis.yungo.notification.missCall_and_voicemails"));
		NotificationService.fire(getActivity());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The constructor calls this method before the fragment is attached, so isAdded() keeps
		// markMissedCallsAsSeen from running while getActivity() is null.
		if(isAdded() && isVisibleToUser) {
			markMissedCallsAsSeen();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(missCallReceiver);
	}

	@Override
	public void onListItemClick(ListView list, View v, int position, long id) {
		adapter.bindItemForActivity(position, v, getActivity());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Logger.debug();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		if(contextMenuInfo != null && getUserVisibleHint()) {

		}
		return super.onContextItemSelected(item);
	}

	@Override
	public final String getTitle(Context context) {
		return context.getString(R.string.calls_log_title);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader;
		switch(id) {
			case 0: {
				cursorLoader = new CursorLoader(getActivity(), CallsContract.callsGroupedUri,
						EventsColumns.eventsGroupedProjection, "type in (?,?)", new String[] { Integer.toString(1), Integer.toString(2)},
						"timestamp DESC");
				break;
			}
			case 3: {
				// The three arguments bind type 1, type 2 and direction 2, in that order.
				cursorLoader = new CursorLoader(getActivity(), CallsContract.callsGroupedUri,
						EventsColumns.eventsGroupedProjection,
						"type in (?,?) AND direction=?", new String[] {
								Integer.toString(1),
								Integer.toString(2),
								Integer.toString(2)}, "timestamp DESC");
				break;
			}
			case 4: {
				// Voicemails are loaded ungrouped and unfiltered, with the plain events
				// projection.
				cursorLoader = new CursorLoader(getActivity(), VoicemailsContract.voicemailsUri,
						EventsColumns.eventsProjection,
						null, null, "timestamp DESC");
				break;
			}
			default:
				cursorLoader = null;
				break;
		}
		return cursorLoader;
	}

	@Override
	public void onLoaderReset(Loader loader) {
		adapter.changeCursor(null);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor)data;
		adapter.changeCursor(cursor);
		// Only a visible fragment marks what it has just loaded as seen.
		if(getUserVisibleHint()) {
			markMissedCallsAsSeen();
		}
	}

	private void markMissedCallsAsSeen() {
		// Only the ids are read, to check whether any new rows exist; with none, both updates are
		// skipped.
		Cursor cursor = getActivity().getContentResolver().query(CallsContract.callWithVoicemailsUri, new String[] { "events._id"}, "new=1", null, null);
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				new StringBuilder("markMissCallsAsSeen count:").append(cursor.getCount());
				Logger.debug();
				ContentValues contentValues = new ContentValues();
				contentValues.put("new", Integer.valueOf(0));
				getActivity().getContentResolver().update(CallsContract.callsUri, contentValues, "new=1", null);
				// "dirty" is added after the calls update, so calls only get new=0, while
				// voicemails get both new=0 and dirty=1.
				contentValues.put("dirty", Integer.valueOf(1));
				getActivity().getContentResolver().update(VoicemailsContract.voicemailsUri, contentValues, "new=1", null);
			}
			// The cursor is closed whether or not any rows were found.
			cursor.close();
		}
	}

	@Override
	public void onDestroyView() {
		getActivity().getContentResolver().unregisterContentObserver(contentObserver);
		super.onDestroyView();
	}

}
