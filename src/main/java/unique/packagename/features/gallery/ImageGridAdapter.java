/*
 * Binds album media items into a four-column RecyclerView grid owned by MediaPickerFragment.
 * Tapping an item outside selection mode returns that one item's content URI through the picker,
 * and a long press toggles its selection on the picker's adapter. Thumbnails for IMAGES come from
 * the shared image loader by file path; any other source gets them from BitmapManager by the
 * item's numeric id.
 */
package unique.packagename.features.gallery;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.camera.BitmapManager;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.util.UriUtils;
import unique.packagename.util.imageloader.AppImageLoader;

/**
 * RecyclerView adapter class for ImageView cells to represent the contents of an album.
 */
public final class ImageGridAdapter extends SelectableAdapter<MediaItem> {

    private BitmapManager bitmapManager = BitmapManager.instance();
    final MediaPickerFragment picker;
    private AppImageLoader imageLoader = AppImageLoader.getInstance();

    @Override
    protected final void onItemPicked(MediaItem item) {
        // A single pick is wrapped in a one-element list, so it takes the same finishWithUris path
        // as a multi-select confirm.
        picker.finishWithUris(new ArrayList<Uri>() {{
            add(picker.getUri(item));
        }});
    }

    @Override
    protected final void bindItemContent(ThumbnailViewHolder holder, MediaItem content) {
        if (picker.source.equals(MediaSource.IMAGES)) {
            imageLoader.displayImage(UriUtils.withFileScheme(content.getPath()), holder.image, AppImageLoader.roundedSmallOptions);
        } else {
            // The item id must parse as a long, or Long.parseLong throws NumberFormatException.
            // MICRO_KIND asks for the smallest stored thumbnail.
            Bitmap bitmap = bitmapManager.getThumbnail(picker.getActivity().getContentResolver(), Long.parseLong(content.getId()), MediaStore.Images.Thumbnails.MICRO_KIND, true);
            holder.image.setImageBitmap(bitmap);
        }
    }


    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ThumbnailViewHolder) holder, position);
    }

    ImageGridAdapter(MediaPickerFragment picker, List items) {
        super(picker, items, 4);
        this.picker = picker;
    }


    @Override
    public final void bindItem(ThumbnailViewHolder holder, int position) {
        super.bindItem(holder, position);
        // The long-click listener is attached on every bind, so recycled views always carry it.
        holder.itemView.setOnLongClickListener(longClickListener);
    }

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public final boolean onLongClick(View view) {
            int position = picker.recyclerView.getChildAdapterPosition(view);
            picker.adapter.toggleSelection(position);
            picker.adapter.getSelectedCount();
            return true;
        }


    };

}
