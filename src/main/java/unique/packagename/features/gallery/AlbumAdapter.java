/*
 * Binds album entries from MediaAlbumFragment into a grid. inflateViewHolder builds an
 * AlbumViewHolder, and bindItem fills in the thumbnail, folder icon, bucket name and item count. A
 * click opens that bucket's items through MediaPickerActivity. Counts and opened lists are read
 * from the fragment's albumsByBucket map, so that map must hold every bucket in the item list when
 * binding happens. Thumbnails come from the image loader when the source is MediaSource.IMAGES and
 * from BitmapManager for any other source.
 */
package unique.packagename.features.gallery;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import betlic.fortis.yungo.R;

import com.android.camera.BitmapManager;

import java.util.List;

import unique.packagename.util.UriUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public final class AlbumAdapter extends SelectableAdapter {

    final MediaAlbumFragment albumFragment;

    private BitmapManager bitmapManager = BitmapManager.instance();

    AppImageLoader imageLoader = AppImageLoader.getInstance();

    public AlbumAdapter(MediaAlbumFragment albumFragment, List items) {
        super(albumFragment, items, 2);
        this.albumFragment = albumFragment;
    }
    
    @Override
    public final ThumbnailViewHolder inflateViewHolder(final ViewGroup parent) {
        LayoutInflater inflate = LayoutInflater.from(parent.getContext());
        View view = inflate.inflate(R.layout.media_gallery_album_view_holder, parent, false);
        AlbumViewHolder holder = new AlbumViewHolder(this, view);
        applyThumbnailSize(parent, holder);
        return holder;
    }

  
    @Override
    public final void bindItem(final ThumbnailViewHolder basicHolder, final int position) {
        MediaItem item = (MediaItem) getItem(position);
        basicHolder.item = item;

        AlbumViewHolder holder = (AlbumViewHolder) basicHolder;
        holder.image.setBackgroundColor(holder.image.getContext().getResources()
                .getColor(R.color.transparent));

        loadThumbnail(basicHolder, item);

        
        // Position 0 is the all-files album, because MediaAlbumFragment adds that entry first when
        // it builds the list. Only that row gets the files icon, and every other row clears the
        // icon because holders are recycled.
        if (position == 0) {
            holder.icon2.setImageResource(R.drawable.files);
        } else {
            holder.icon2.setImageDrawable(null);
        }
        
        holder.title.setText(item.bucket);
        // For the all-files row the bucket key is the all-files label, so the count covers every
        // queried item. For example, three photos in two folders show 3 on that row and 2 and 1 on
        // the folder rows.
        holder.size.setText(Integer.toString(albumFragment.albumsByBucket.get(item.bucket).size()));

        // A fresh listener on every bind keeps the captured item in step with the row the recycled
        // holder now shows.
        basicHolder.itemView.setOnClickListener(new AlbumClickListener(this, item));
    }

    /**
     * Casts the host activity to MediaPickerActivity and passes it the fragment's source together
     * with the full item list of the tapped bucket.
     */
    protected final void openAlbum(final MediaItem item) {
        ((MediaPickerActivity) albumFragment.getActivity()).showMediaFragment(
                albumFragment.source, albumFragment.albumsByBucket.get(item.getBucket()));
    }

    private void loadThumbnail(final ThumbnailViewHolder holder, final MediaItem item) {
        // Images are loaded from their file path as a file-scheme URI. Any other source asks
        // BitmapManager for a thumbnail by numeric media-store id, so the id must parse as a long.
        if (albumFragment.source.equals(MediaSource.IMAGES)) {
            this.imageLoader.displayImage(UriUtils.withFileScheme(item.getPath()), holder.image,
                    MediaAlbumFragment.displayOptions);
        } else {
            Bitmap bitmap = bitmapManager.getThumbnail(albumFragment.getActivity()
                    .getContentResolver(), Long.parseLong(item.getId()),
                    3, true);
            holder.image.setImageBitmap(bitmap);
        }
    }
    
    @Override
    protected final void onItemPicked(final Object object) {
        openAlbum((MediaItem) object);
    }
    
    @Override
    protected final void bindItemContent(final ThumbnailViewHolder holder, final Object object) {
        loadThumbnail(holder, (MediaItem) object);
    }}
