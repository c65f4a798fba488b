/*
 * Lists media albums by querying the media store each time the fragment resumes and grouping rows
 * by bucket name. onResume fills albums with one cover entry per album and albumsByBucket with the
 * items of each album. refreshAdapter then builds an AlbumAdapter that reads both. An extra album
 * named by the all-files string collects every row and is placed first. onCreateView must create
 * the map before onResume runs, which the fragment lifecycle order ensures.
 */
package unique.packagename.features.gallery;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import betlic.fortis.yungo.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalvatra.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaAlbumFragment extends MediaGridFragment {

    /**
     * Shared image-loader settings used by AlbumAdapter: RGB_565 bitmaps, power-of-two
     * subsampling, in-memory caching and EXIF-based orientation.
     */
    final static DisplayImageOptions displayOptions;

    static {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        builder.cacheInMemory(true);
        builder.considerExifParams(true);
        displayOptions = builder.build();
    }

    /**
     * Starts as images; AlbumAdapter compares it with MediaSource.IMAGES to choose its thumbnail
     * loader.
     */
    MediaSource source = MediaSource.IMAGES;

    /**
     * Created in onCreateView, so it is null until the view exists.
     */
    Map<String, List<MediaItem>> albumsByBucket;

    protected List<MediaItem> albums = new ArrayList<MediaItem>();

    static MediaAlbumFragment newInstance() {
        final MediaAlbumFragment fragment = new MediaAlbumFragment();
        return fragment;
    }

    @Nullable
    @Override
    public final View onCreateView(final LayoutInflater inflater,
            @Nullable final ViewGroup group, @Nullable final Bundle savedState) {
        View view = super.onCreateView(inflater, group, savedState);
        albumsByBucket = new HashMap<String, List<MediaItem>>();
        return view;
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedState) {
        super.onCreate(savedState);

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both collections are rebuilt from scratch on each resume, so added or removed media show
        // up and no album is listed twice.
        albumsByBucket.clear();
        albums.clear();
        
        String[] projection = source.getProjection();

        Uri contentUri = source.getContentUri();

        // Rows come newest first by date_added, so the first row met for each bucket, which
        // becomes its cover entry, is that bucket's newest item.
        Cursor cursor = getActivity().getContentResolver()
                .query(contentUri, projection, null, null, "date_added DESC");

        new StringBuilder("ListingImages  query count=").append(cursor.getCount());
        Logger.error();

        // An empty result skips both the loop and refreshAdapter, leaving the previous adapter and
        // the empty message as they were.
        if (cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int bucketColumn = cursor
                    .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

            List<MediaItem> all = new ArrayList<MediaItem>();

            String allFilesString = this.getString(R.string.all_files);
            do {
                // Get the field values
                String bucket = cursor.getString(bucketColumn);
                String date = cursor.getString(dateColumn);
                String data = cursor.getString(dataColumn);
                String id = cursor.getString(idColumn);
                List<MediaItem> bucketItems = albumsByBucket.get(bucket);

                MediaItem bucketItem = new MediaItem(id, data, bucket);

                // This only takes effect on the first row: the all-files list is registered and
                // its cover uses the newest item, which places it at index 0 of albums.
                if (!albumsByBucket.containsKey(allFilesString)) {
                    albumsByBucket.put(allFilesString, all);
                    albums.add(new MediaItem(id, data, allFilesString));
                }

                // On the first row of a new bucket, this creates the bucket's list and adds the
                // row as that album's cover; later rows of the bucket only append. For example,
                // rows A1, B1, A2 give albums [all, A1, B1], all=[A1,B1,A2], A=[A1,A2] and B=[B1].
                if (bucketItems == null) {
                    bucketItems = new ArrayList<MediaItem>();
                    albumsByBucket.put(bucket, bucketItems);
                    albums.add(bucketItem);
                }
                // Every row goes into both the all-files list and its own bucket list, so the
                // all-files count equals the total row count.
                all.add(bucketItem);
                bucketItems.add(bucketItem);

                new StringBuilder("ListingImages id =").append(id).append(" bucket=").append(bucket)
                        .append("  date_taken=").append(date).append(" DATA: ").append(data);
                Logger.error();
            } while (cursor.moveToNext());

            // Called once after the whole cursor has been read, so the new adapter sees complete
            // lists.
            refreshAdapter();
        }
        cursor.close();
    }

    @Override
    protected final int getColumnCount() {
        // Two columns instead of the grid default of four.
        return 2;
    }

    @Override
    protected final SelectableAdapter createAdapter() {
        return new AlbumAdapter(this, albums);
    }

}
