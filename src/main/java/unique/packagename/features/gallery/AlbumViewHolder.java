/*
 * Row holder for the album grid: on construction it looks up the album icon, title and size views
 * in the inflated layout and keeps its adapter, and AlbumAdapter fills these views during binding.
 */
package unique.packagename.features.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

final class AlbumViewHolder extends ThumbnailViewHolder {
    final AlbumAdapter adapter;

    public ImageView icon2;

    public TextView title;

    public TextView size;

    public AlbumViewHolder(final AlbumAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        icon2 = (ImageView) view.findViewById(R.id.album_icon);

        title = (TextView) view.findViewById(R.id.album_title);

        size = (TextView) view.findViewById(R.id.album_size);

    }
}
