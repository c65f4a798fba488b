/*
 * Click handler bound to one album entry: on tap it asks the owning AlbumAdapter to open that
 * album, so the entry captured at bind time decides which bucket is shown.
 */
package unique.packagename.features.gallery;

import android.view.View;

final class AlbumClickListener implements View.OnClickListener {
    final AlbumAdapter albumAdapter;

    final MediaItem album;

        AlbumClickListener(AlbumAdapter albumAdapter, MediaItem album) {
            this.albumAdapter = albumAdapter;
            this.album = album;
        }

        @Override
        public final void onClick(final View v) {
            albumAdapter.openAlbum(album);
        }
    }
