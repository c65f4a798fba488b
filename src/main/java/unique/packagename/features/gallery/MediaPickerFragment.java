/*
 * A picker grid page that shows the items of one MediaSource and returns the chosen content URIs
 * to the calling activity. setSource must supply the source and items before the adapter is
 * created, because createAdapter passes the current items list to ImageGridAdapter and getUri
 * reads source. While anything is selected, onPrepareActionMode shows a check item. Clicking that
 * item turns the selected items into URIs for finishWithUris, which sets RESULT_OK and finishes
 * the activity.
 */
package unique.packagename.features.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import betlic.fortis.yungo.R;

import com.jalvatra.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that contains the required mechanism to display selectable images.
 */
public final class MediaPickerFragment extends MediaGridFragment {

    protected List<MediaItem> items = new ArrayList<>();
    MediaSource source;

    private Map<String, List<MediaItem>> itemsByBucket;


    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        itemsByBucket = new HashMap<>();
        // refreshAdapter is called only when setSource has supplied a non-empty list.
        if (items != null && !items.isEmpty()) {
            refreshAdapter();
        }

        return rootView;
    }

    @Override
    public final String getTitle(Context context) {
        return getString(R.string.media_picker_title);
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        boolean result = true;
        int selected = adapter.getSelectedCount();
        Logger.log();
        menu.clear();
        // With nothing selected the menu stays cleared and the method returns false.
        if (selected > 0) {
            // item 3 finishes picking with the selected media
            menu.add(Menu.NONE, 3, 1, "");
            addMenuItem(menu, 3, R.drawable.ic_check_white);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case 3: {
                ArrayList<Uri> uris = new ArrayList<>();
                List<MediaItem> selected = adapter.getSelectedItems();
                for (MediaItem i : selected) {
                    uris.add(getUri(i));
                }
                finishWithUris(uris);
            }
            break;
        }

        // Every action item, handled or not, ends the mode and clears actionMode.
        // SelectableAdapter.updateActionMode checks that field for null to decide whether to start
        // a new mode.
        mode.finish();
        actionMode = null;
        return true;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    @NonNull
    protected final RecyclerView.LayoutManager createLayoutManager() {
        return (GridLayoutManager) super.createLayoutManager();
    }

    @Override
    protected final SelectableAdapter createAdapter() {
        return new ImageGridAdapter(this, items);
    }

    protected final Uri getUri(MediaItem item) {
        // The item id is appended as one more path segment of the source's content URI. For
        // example, id 42 becomes the content URI followed by "/42".
        return Uri.parse(source.getContentUri().toString() + "/" + item.getId());
    }

    public final void setSource(MediaSource source, List<MediaItem> items) {
        this.source = source;
        this.items = items;
    }

    final void finishWithUris(ArrayList<Uri> uris) {
        Activity activity = getActivity();
        Intent intent = new Intent();
        // An empty list still finishes with RESULT_OK, but the intent carries no "multi_uris"
        // extra.
        if (!uris.isEmpty()) {
            intent.putParcelableArrayListExtra("multi_uris", uris);
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
