/*
 * Base for the gallery grid screens: it inflates a recycler view with a grid layout and an
 * empty-state message. Subclasses supply the column count and, through createAdapter, the adapter.
 * They call refreshAdapter after loading data, and it attaches the new adapter only when that
 * adapter has items. The class is also the action-mode callback: it offers forward and delete
 * actions while items are selected, reading the selection from the current adapter.
 */
package unique.packagename.features.gallery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import unique.packagename.VippieFragment;

public abstract class MediaGridFragment extends VippieFragment implements ActionMode.Callback {

    protected RecyclerView recyclerView;

    protected TextView emptyView;

    protected SelectableAdapter adapter;

    protected ActionMode actionMode;

    protected Handler handler = new Handler();
    
    protected abstract SelectableAdapter createAdapter();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
            @Nullable final android.view.ViewGroup group, @Nullable final Bundle BLANK) {
        View view = inflater.inflate(R.layout.gallery_fragment_media_pick, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.gallery_recycler);
        recyclerView.setLayoutManager(createLayoutManager());
        emptyView = (TextView) view.findViewById(R.id.gallery_message);
        // Any action mode left from an earlier view is closed so its menu does not outlive the
        // recreated grid.
        if (this.actionMode != null) {
            this.actionMode.finish();
            this.actionMode = null;
        }

        return view;
    }
    
    @NonNull
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), getColumnCount());
    }
    
    protected int getColumnCount() {
        return 4;
    }
    
    /**
     * Creates a new adapter on every call. When that adapter is null or empty it stays in the
     * field but is not attached, and the empty message keeps its current visibility.
     */
    protected final void refreshAdapter() {
        this.adapter = createAdapter();

        if (this.adapter != null && this.adapter.getItemCount() > 0) {
            this.recyclerView.setAdapter(this.adapter);
            this.emptyView.setVisibility(View.GONE);
            
        }
    }
    
    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        return true;
    }
    
    /**
     * Rebuilds the menu on each prepare; with nothing selected the menu stays empty and false is
     * returned. The adapter must already be set by refreshAdapter before an action mode runs.
     */
    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        int selectedCount = this.adapter.getSelectedCount();

        boolean success = false;

        Logger.debug();
        menu.clear();

        if (selectedCount > 0) {
            success = true;

            // Items are added with empty titles first so that addMenuItem can find them by id; id
            // 1 is forward and id 0 is delete, matching the cases in onActionItemClicked.
            menu.add(Menu.NONE, 1, 1, "");
            addMenuItem(menu, 1, R.drawable.ic_forward);
            // The title carries the selection count, for example "3" formatted into the
            // gallery_selected string when three items are selected.
            mode.setTitle(this.getString(R.string.gallery_selected, String.valueOf(selectedCount)));
            
            menu.add(Menu.NONE, 0, 0, "");
            addMenuItem(menu, 0, R.drawable.ic_delete_w);
        }
        return success;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 0:
                for (Object item : this.adapter.getSelectedItems()) {
                }
                break;
            case 1:
                this.adapter.getSelectedItems();
                break;
            default:
                break;
        }
        // The mode is finished and the field cleared whichever item was chosen, so every action
        // ends selection mode.
        mode.finish();
        this.actionMode = null;
        return true;
    }
    
    @Override
    public void onDestroyActionMode(final ActionMode mode) {
    }
    
    /**
     * The id passed as sequence must already exist in the menu, because the findItem result is
     * used directly; the item is then forced to show as an action button.
     */
    protected static MenuItem addMenuItem(final Menu menu, final int sequence, final int drawable) {
        MenuItem item = menu.findItem(sequence).setIcon(drawable);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }
    
    /**
     * Returns one column's width in density-independent pixels: the screen width and the pixel
     * spacing are both divided by density, and the gaps between columns are subtracted before
     * dividing by the column count. For example, 1080 px wide at density 3 with 24 px spacing and
     * 2 columns gives (360 - 8) / 2 = 176.
     */
    public static float calculateColumnWidth(final Activity activity, final int columnCount) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = activity.getResources().getDisplayMetrics().density;

        
        float spacing = activity.getResources().getDimension(R.dimen.recycler_margin);
        float width = (metrics.widthPixels / density - (spacing / density) * (columnCount - 1))
                / columnCount;
        return width;
    }

    @Override
    public String getTitle(final Context context) {
        return context.getString(R.string.gallery_title);
    }
}
