/*
 * Shows one chat's media messages in a multi-select grid and lets the user forward or delete the
 * checked ones. newInstance stores the number and chat type as arguments, and onCreateView reads
 * them and starts loader 1 for free chats or loader 0 otherwise. onCreateLoader turns that id into
 * a query on the messages or group chat URI, and the resulting cursor feeds an EventAdapter built
 * with GalleryEntryTypes. The modal choice listener rebuilds EventData from the checked rows each
 * time the action menu is prepared or clicked.
 */
package unique.packagename.features.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieFragment;
import unique.packagename.events.EventsColumns;
import unique.packagename.events.GroupChatContract;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.adapter.EventAdapter;
import unique.packagename.events.data.EventData;
import unique.packagename.events.factory.EventFactories;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.messages.forward.ForwardMessagesActivity;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.PolicyOptionsChatFragment;

public final class GalleryFragment extends VippieFragment implements LoaderManager.LoaderCallbacks {
    EventAdapter adapter;
    GridView grid;
    TextView emptyView;
    private PolicyOptionsChatFragment.ChatType chatType;
    private String number;

    /**
     * Both values travel in the arguments bundle so they survive re-creation of the fragment.
     * onCreateView reads them back under the same "number" and "chattype" keys.
     */
    public static GalleryFragment newInstance(String number, PolicyOptionsChatFragment.ChatType chatType) {
        GalleryFragment galleryFragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("number", number);
        bundle.putSerializable("chattype", chatType);
        galleryFragment.setArguments(bundle);
        return galleryFragment;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        adapter.changeCursor(cursor);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.gallery_fragment, null);
        this.number = getArguments().getString("number");
        this.chatType = (PolicyOptionsChatFragment.ChatType) getArguments().getSerializable("chattype");
        emptyView = (TextView) root.findViewById(R.id.gallery_message);
        grid = (GridView) root.findViewById(R.id.gridview);
        grid.setEmptyView(emptyView);
        // The adapter must exist before initLoader runs below. A loader that already holds data
        // can deliver onLoadFinished at once, and that callback calls adapter.changeCursor.
        adapter = new EventAdapter(getActivity(), new GalleryEntryTypes());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                adapter.bindItemForActivity(position, v, getActivity());
            }
        });

        setHasOptionsMenu(true);
        // With pauseOnScroll false and pauseOnFling true, images keep loading while the user drags
        // the grid but pause during a fling.
        grid.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(AppImageLoader.getInstance(), false, true));
        // FREE_CHAT reads one-to-one messages through loader 1, and every other chat type reads
        // the group chat table through loader 0. onCreateLoader switches on the id chosen here.
        if (chatType == PolicyOptionsChatFragment.ChatType.FREE_CHAT) {
            getLoaderManager().initLoader(1, null, this);
        } else {
            getLoaderManager().initLoader(0, null, this);
        }

        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        registerForContextMenu(grid);
        grid.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(AppImageLoader.getInstance(), false, true));
        // In modal multiple choice, a long press starts an action mode and later taps toggle
        // checks, and each toggle drives the listener below.
        grid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        grid.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning true lets the mode start with an empty menu; onPrepareActionMode fills
                // it.
                return true;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                boolean result = true;
                menu.clear();
                final List<EventData> itemList = new ArrayList<>();
                // The loop reads a clone, so it works on a fixed snapshot of the check states.
                final SparseBooleanArray ssparseBooleanArray = grid.getCheckedItemPositions().clone();

                // Unchecked positions can stay in the array with a false value, so only entries
                // whose value is true count as selected.
                for (int i = 0; i < ssparseBooleanArray.size(); i++) {
                    if (ssparseBooleanArray.valueAt(i)) {
                        Cursor cursor = (Cursor) adapter.getItem(ssparseBooleanArray.keyAt(i));
                        // Columns 6 and 7 of the row choose the factory. Rows that get no factory
                        // are left out, so both the title count and the actions cover only rows
                        // that could be rebuilt as EventData.
                        IEventFactory factory = EventFactories.getFactory(cursor.getInt(6), cursor.getInt(7));
                        if (factory != null)
                            itemList.add(factory.newEventFromCursor(cursor));
                    }
                }

                if (itemList.size() > 0) {
                    // For example, three checked rows that each have a factory give a title
                    // formatted with "3".
                    mode.setTitle(getString(R.string.gallery_selected, String.valueOf(itemList.size())));
                    getActivity().getMenuInflater().inflate(R.menu.media_gallery, menu);
                    getActivity().invalidateOptionsMenu();
                } else {
                    menu.clear();
                    result = false;
                }

                return result;
            }

            @Override
            public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                final ArrayList<EventData> itemList = new ArrayList<>();
                // The selection is collected again here instead of reusing the prepare pass, so
                // the list matches the checks at the moment of the click.
                final SparseBooleanArray ssparseBooleanArray = grid.getCheckedItemPositions().clone();

                for (int i = 0; i < ssparseBooleanArray.size(); i++) {
                    if (ssparseBooleanArray.valueAt(i)) {

                        Cursor cursor = (Cursor) adapter.getItem(ssparseBooleanArray.keyAt(i));
                        IEventFactory factory = EventFactories.getFactory(cursor.getInt(6), cursor.getInt(7));
                        if (factory != null)
                            itemList.add(factory.newEventFromCursor(cursor));
                    }
                }

                boolean result = true;
                switch (item.getItemId()) {
                    case R.id.media_gallery_forward:
                        startActivity(ForwardMessagesActivity.createIntent(getActivity(), itemList));
                        break;
                    case R.id.media_gallery_delete:
                        // Delete sets isDeleted to 1 on each rebuilt EventData and then calls
                        // markSynced. Nothing here removes rows from the adapter directly.
                        for (EventData eventData : itemList) {
                            eventData.isDeleted = 1;
                            eventData.markSynced(getContext());
                        }
                        break;
                    default:
                        result = false;
                        break;
                }
                // The mode ends only after a handled item; an unknown id leaves the selection in
                // place.
                if (result) {
                    mode.finish();
                }
                return result;
            }

            @Override
            public final void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public final void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                                        boolean checked) {
                // notifyDataSetChanged redraws the cells' check state. invalidate triggers
                // onPrepareActionMode, which recounts the selection and sets the title again.
                adapter.notifyDataSetChanged();
                mode.invalidate();
            }
        });
    }

    @Override
    public final String getTitle(Context context) {
        return getString(R.string.policy_media_links_docs);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than 0 or 1 returns null.
        CursorLoader loader = null;
        switch (id) {
            case 0:
                // Both loaders use the same selection: rows for this number whose subtype is 2, 3
                // or 4, sorted by timestamp. Only the URI differs between them.
                loader = new CursorLoader(getActivity(), GroupChatContract.groupChatUri, EventsColumns.eventsProjection, "number=? AND subtype in (2,3,4)",
                        new String[]{number}, "timestamp");
                break;
            case 1:
                loader = new CursorLoader(getActivity(), MessagesContract.messagesUri, EventsColumns.eventsProjection, "number=? AND subtype in (2,3,4)",
                        new String[]{number}, "timestamp");
                break;
        }

        return loader;
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // A null cursor drops the adapter's hold on the data once the loader is reset.
        adapter.changeCursor(null);
    }
}
