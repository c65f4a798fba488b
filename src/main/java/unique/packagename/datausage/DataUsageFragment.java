/*
 * Lists data usage events and a total for one of two modes, chosen by the argument newInstance
 * stores. Mode 0 pairs the list with CountEntryProvider and a row count; any other mode uses
 * SizeEntryProvider and a sum of transferred bytes. refreshData stamps the action bar subtitle
 * with the current time and restarts loader 0 for the list plus loader 1 or 2 for the total.
 * onLoadFinished routes each cursor by loader id, either to the adapter or to showCount.
 */
package unique.packagename.datausage;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import java.util.Date;

import unique.packagename.BaseActivity;
import unique.packagename.VippieListFragment;
import unique.packagename.events.EventsColumns;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.adapter.EventAdapter;
import unique.packagename.util.DateFormatUtil;
import unique.packagename.util.StorageUtils;

/**
 * Fragment to show the data usage.
 */
public final class DataUsageFragment extends VippieListFragment implements
		LoaderManager.LoaderCallbacks {
	private TextView countView;
	private TextView messageView;
	private EventAdapter adapter;
	/**
	 * 0 selects counts and 1 selects sizes; it is read from the arguments in onCreate.
	 */
	private int mode = 0;
	
	/**
	 * Factory method for this fragment class.
	 * @param mode
	 * @return DataUsageFragment
	 */
	public static DataUsageFragment newInstance(int mode) {
		DataUsageFragment f = new DataUsageFragment();
		Bundle args = new Bundle();
		args.putInt("KEY_MODE", mode);
		f.setArguments(args);
		return f;
	}

  /**
   * Create fragment.
   * @param savedInstanceState
   */
  @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This needs the fragment to be created through newInstance, because otherwise
		// getArguments has no bundle to read.
		mode = getArguments().getInt("KEY_MODE");
	}

  /**
   * Create the view hierarchy.
   * @return inflated view
   */
  @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.data_usage_fragment, null);
		countView = (TextView) view.findViewById(R.id.data_usage_count);
		messageView = (TextView) view.findViewById(R.id.gallery_message);
		return view;
	}

  /**
   * Set the views or adapter sources here.
   * @param view
   * @param savedInstanceState
   */
  @Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Any mode other than 0 falls through to the size provider.
		if (mode == 0) {
			adapter = new EventAdapter(getContext(), new CountEntryProvider());
		} else {
			adapter = new EventAdapter(getContext(), new SizeEntryProvider());
		}
		setListAdapter(adapter);
		// The list adapter is set before the loaders start, so loader 0's cursor always finds an
		// adapter in onLoadFinished.
		refreshData();
	}

  /**
   * Called from onLoadFinished and shows the total count or size.
   */
  private void showCount(long count) {
		String subtitle = "";
		// In mode 0 a count of 42 is shown as "42", while in mode 1 the byte total is passed to
		// StorageUtils.formatSize. Any other mode leaves the text empty.
		switch (mode) {
      case 0:
        subtitle = getString(R.string.data_usage_total_messages, Long.toString(count));
        break;
      case 1:
        subtitle = getString(R.string.data_usage_total_size, StorageUtils.formatSize(count));
        break;
    }
		countView.setText(subtitle);
	}
	
	
	@Override
	public String getTitle(Context context) {
		// Tab titles come from DataUsagePagerAdapter.getPageTitle, not from here.
		return null;
	}

  /**
   * Shows the current time as subtitle and restarts the loaders.
   */
  protected void refreshData() {
		((BaseActivity) getActivity()).getSupportActionBar().setSubtitle(
				DateFormatUtil.formatDate(getActivity(),
						new Date(System.currentTimeMillis())));
		// restartLoader discards the previous results, so each refresh queries again. The list
		// loader always runs, and only the total loader that matches the mode runs with it.
		getLoaderManager().restartLoader(0, null, this);
		switch (mode) {
		case 0: {
			getLoaderManager().restartLoader(1, null, this);
			break;
		}
		case 1: {
			getLoaderManager().restartLoader(2, null, this);
			break;
		}
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoaderEventsGrouped = null;
		// Id 0 returns grouped events of types 3 and 4, newest first. Ids 1 and 2 return a single
		// aggregate row over the same types. Any other id returns null.
		switch (id) {
			case 0: {
				cursorLoaderEventsGrouped = new CursorLoader(getActivity(),
						MessagesContract.eventsGroupedUri, EventsColumns
						.eventsGroupedProjection, "type in (3,4)", null,
						"timestamp DESC");
				break;
			}
			case 1:
				cursorLoaderEventsGrouped = new CursorLoader(getActivity(),
						MessagesContract.messagesUri,
						new String[]{"count(*) as count"},
						"type in (3,4)", null, null);
				break;
			case 2:
				cursorLoaderEventsGrouped = new CursorLoader(getActivity(),
						MessagesContract.messagesUri,
						new String[]{"sum(transferredBytes) as transferredBytes"},
						"type in (3,4)", null, null);
				break;
		}
		return cursorLoaderEventsGrouped;
	}

  /**
   * Shows the loaded events in the list, or the loaded total in the count view.
   * @param loader
   * @param data
   */
  @Override
  public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor)data;
		// The cast holds because every loader built in onCreateLoader is a CursorLoader.
		switch (loader.getId()) {
			case 0: {
				adapter.changeCursor(cursor);
				break;
			}
			case 1: {
				// The total is shown only when a row exists and has the aliased column, and
				// otherwise the previous text stays.
				if (cursor.moveToFirst()) {
					int countIndex = cursor.getColumnIndex("count");
					if (countIndex >= 0) {
						showCount(cursor.getLong(countIndex));
					}
				}
				break;
			}
			case 2: {
				if (cursor.moveToFirst()) {
					int countIndex = cursor.getColumnIndex("transferredBytes");
					if (countIndex >= 0) {
						showCount(cursor.getLong(countIndex));
					}
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Only loader 0's cursor stays in use through the adapter. The totals have already been
		// copied into text.
		switch (loader.getId()) {
			case 0: {
				adapter.changeCursor(null);
				break;
			}
		}
	}
}
