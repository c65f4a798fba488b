package unique.packagename.features.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import betlic.fortis.yungo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract adapter class for a grid view to use a {@link java.util.List} of items as data source. Inflates and binds
 * the item views to the item's holder and data, using a pre-defined thumbnail size. It keeps tracks of the selection
 * state of each item.
 *
 * @param <T> represents the content of the items displayed
 */

public abstract class SelectableAdapter<T> extends RecyclerView.Adapter {

    /**
     * True exactly while at least one position is selected. It decides whether a click toggles
     * selection or picks the item.
     */
    boolean inSelectionMode = false;
    final MediaGridFragment fragment;

    protected List<T> items;
    /**
     * Only selected positions are stored, always with value true, because deselection deletes the
     * key. So size() is the selected count and keyAt() lists selected positions in ascending
     * order.
     */
    protected SparseBooleanArray selected;

    private int columnCount;
    private float thumbnailSize;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ThumbnailViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent);
    }

    /**
     * The thumbnail size is computed once, from the column count, through fragment.getActivity().
     * The fragment must therefore be attached when the adapter is built.
     */
    public SelectableAdapter(MediaGridFragment fragment, List items, int columnCount) {
        this.fragment = fragment;
        this.items = items;
        this.columnCount = columnCount;
        selected = new SparseBooleanArray(this.items.size());
        thumbnailSize = MediaGridFragment.calculateColumnWidth(fragment.getActivity(), this.columnCount);
    }

    /**
     * toggle the selected state of an item for a given position
     */
    public final void toggleSelection(int position) {

        if (selected.get(position, false)) {
            selected.delete(position);

        } else {
            selected.put(position, true);
        }

        // The mode is recomputed from the count. Deselecting the last item leaves selection mode,
        // and updateActionMode then finishes the action mode.
        inSelectionMode = selected.size() > 0;
        updateActionMode();
        notifyItemChanged(position);
    }

    /**
     * Starts the action mode on the first selection and reuses it after that. It invalidates the
     * mode so the menu is rebuilt for the new count. When nothing is selected it finishes the mode
     * and clears the reference, so the next selection starts a fresh one.
     */
    protected final void updateActionMode() {
        if (inSelectionMode) {
            if (fragment.actionMode == null) {
                fragment.actionMode = fragment.getActivity().startActionMode(fragment);
            }
            fragment.actionMode.invalidate();
        } else {
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
                fragment.actionMode = null;
            }
        }
    }

    /**
     * @return the number of selected items
     */
    public final int getSelectedCount() {
        return selected.size();
    }

    /**
     * Called when an item is clicked to finish the picking action
     *
     * @param item on that on which the pick action was triggered
     */
    protected abstract void onItemPicked(T item);

    /**
     * Items are returned in ascending position order. Selection is keyed by position, so each
     * entry is whatever item currently sits at that position in items.
     */
    public final List<T> getSelectedItems() {
        final List<T> result = new ArrayList<T>(selected.size());

        for (int i = 0; i < selected.size(); i++) {
            result.add(getItem(selected.keyAt(i)));

        }
        return result;
    }

    public ThumbnailViewHolder inflateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.image_search_web_thumbnail, parent, false);
        ThumbnailViewHolder holder = new ThumbnailViewHolder(view);
        applyThumbnailSize(parent, holder);
        return holder;
    }

    /**
     * Sets the thumbnail size for the given holder
     *
     * @param parent view that serves as parent
     * @param holder hold which size will be adjusted
     */
    protected final void applyThumbnailSize(ViewGroup parent, ThumbnailViewHolder holder) {
        final Context context = parent.getContext();
        // thumbnailSize is in dp and is converted to pixels with densityDpi / 160. For example, 90
        // dp at 480 dpi gives 90 * 3 = 270 px. The cast truncates any fraction.
        int size = (int) (thumbnailSize * (context.getResources().getDisplayMetrics().densityDpi / 160f));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        holder.image.setLayoutParams(layoutParams);
        // The selection overlay may be absent from the layout. When it is present, it gets the
        // same square so it covers the image exactly.
        if (holder.checkSelection != null)
            holder.checkSelection.setLayoutParams(layoutParams);
    }

    public void bindItem(final ThumbnailViewHolder holder, final int position) {
        holder.item = getItem(position);
        holder.image.setBackgroundColor(holder.image.getContext().getResources().getColor(R.color.transparent));
        bindItemContent(holder, (T) holder.item);

        if (selected.get(position)) {
            holder.checkSelection.setVisibility(View.VISIBLE);
        } else {
            holder.checkSelection.setVisibility(View.GONE);
        }

        // A new listener is made on every bind and captures the position it was bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (inSelectionMode) {
                    if (fragment.getActivity() instanceof MediaPickerActivity) {
                        // In the picker activity, a click toggles while the selected count is
                        // below maxItems. From there on, a click can only remove an already selected
                        // position and never adds one.
                        if (selected.size() < ((MediaPickerActivity) fragment.getActivity()).maxItems)
                            toggleSelection(position);
                        else {
                            if (selected.get(position, false)) {
                                selected.delete(position);
                                // Mirrors the tail of toggleSelection so the mode and the row stay
                                // consistent after removal.
                                inSelectionMode = getSelectedCount() > 0;
                                updateActionMode();
                                notifyItemChanged(position);
                            }
                        }
                    } else {
                        toggleSelection(position);
                    }
                } else {
                    // Outside selection mode, a click picks this single item immediately.
                    onItemPicked((T) holder.item);
                }
            }
        });
    }

    /**
     * Called when an item needs to display its thumbnail content.
     *
     * @param holder  of the item
     * @param content of the item
     */
    protected abstract void bindItemContent(ThumbnailViewHolder holder, T content);

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final T getItem(int position) {
        return items.get(position);
    }
}
