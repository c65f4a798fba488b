/*
 * Renders a square tile in a media gallery grid for an image, video or audio event, and opens a
 * viewer or player when the tile is tapped. newView creates the tile's holder, sizes the image and
 * selection overlay so that four tiles fit across the screen, and tags the view with that holder.
 * bindView branches on the event subType: it loads a local thumbnail for images and videos and
 * shows a play badge for videos and audio. When a thumbnail file is missing, it marks the data
 * dirty once. onEntryClick uses the same subType values to pick the activity to launch.
 */
package unique.packagename.events.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import betlic.fortis.yungo.R;

import java.io.File;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import android.graphics.Bitmap;

import unique.packagename.dialog.DensityUtils;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.VideoAttachmentEventData;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.features.attachment.AttachmentViewerActivity;
import unique.packagename.features.player.GalleryAudioPlayerActivity;
import unique.packagename.messages.StyleConfig;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.SquareImageView;

public final class MediaEntry extends EventEntry {

    @Override
    protected final EntryHolder createHolder(Releasable releasable) {
        return new MediaHolder(releasable);
    }

    @Override
    public final View newView(LayoutInflater layoutInflater, ViewGroup viewGroup, Cursor eventCursor, IEntryTypeProvider.ViewMode eventViewMode,
                              final Releasable releasable) {

        View view = inflateView(layoutInflater, eventCursor, R.layout.media_event_entry, eventViewMode, releasable);

        // This is a new holder, not the one inflateView tagged the view with. setTag below makes
        // it the holder that bindView and onEntryClick read, and nothing is copied over from the
        // holder it replaces.
        final MediaHolder mediaHolder = new MediaHolder(releasable);
        mediaHolder.imageLoader = AppImageLoader.getInstance();
        mediaHolder.image = (SquareImageView) view.findViewById(R.id.image);
        mediaHolder.progress = (ProgressBar) view.findViewById(R.id.loading);
        mediaHolder.playButton = (ImageView) view.findViewById(R.id.play_button);
        mediaHolder.selectionLayout = (LinearLayout)view.findViewById(R.id.gallery_check_selection);

        //set image dimens depending on device dimens
        Context context = viewGroup.getContext();
        // The parent's context must be an Activity; any other Context type throws
        // ClassCastException here.
        Activity activity = (Activity)context;

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        final float scale = activity.getResources().getDisplayMetrics().density;
        // Holds the display width converted to dp.
        float dpHeight = metrics.widthPixels / scale;

        // The margin dimension is converted from px back to dp so that it matches dpHeight.
        float recyclerMargin = activity.getResources().getDimension(R.dimen.recycler_margin) / scale;

        // Four tiles with three margins between them. For example, a 360 dp wide screen with an 8
        // dp margin gives (360 - 24) / 4 = 84 dp, truncated to int.
        int imageDpSize = (int) ((dpHeight - recyclerMargin * 3) / 4);
        int imagePxSize = DensityUtils.dpToPx(viewGroup.getContext(), imageDpSize);

        // One params object is shared by the image and the selection overlay, so both are the same
        // square.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imagePxSize, imagePxSize);

        mediaHolder.image.setLayoutParams(layoutParams);
        mediaHolder.selectionLayout.setLayoutParams(layoutParams);

        view.setTag(mediaHolder);

        return view;
    }

    @Override
    public final void bindView(
            View view,
            final Context context,
            final Cursor cursor,
            StyleConfig searchHighlight,
            Releasable releasable) {

        super.bindView(view, context, cursor, searchHighlight, releasable);

        final MediaHolder holder = (MediaHolder) view.getTag();

        // subType 2 is an image, 3 is a video with a play badge and 4 is audio with a music badge.
        // Any other value leaves the tile as it was.
        if (holder.eventData.subType == 2) {
            // Hidden explicitly, so an image tile that reuses a video or audio tile loses the
            // badge.
            holder.playButton.setVisibility(View.GONE);

            final ImageAttachmentEventData eventData = (ImageAttachmentEventData) holder.eventData;
            // Gives the local path of the thumbnail. An empty path skips both loading and marking.
            final String fileName = eventData.resolvePath("thumb_");

            if (!TextUtils.isEmpty(fileName)) {
                if (new File(fileName).exists()) {
                    holder.imageLoader.displayImage(fileName,
                            holder.image, AppImageLoader.cachedPhotoOptions, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    holder.progress.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    holder.progress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                    holder.progress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    holder.progress.setVisibility(View.GONE);
                                }
                            }
                    );
                } else {
                    // The thumbnail is not on disk, so the data is marked dirty, unless it is
                    // already dirty or has failed. The image view keeps whatever it showed before.
                    if (!eventData.isDirty() && !eventData.hasError()) {
                        eventData.markDirty(context);
                    }
                }
            }
        } else if (holder.eventData.subType == 3) {

            final ImageAttachmentEventData eventData = (ImageAttachmentEventData) holder.eventData;
            final String fileName = eventData.resolvePath("thumb_");

            // No empty-path check is made in this branch, unlike the image branch.
            if (new File(fileName).exists()) {
                holder.imageLoader.displayImage(fileName,
                        holder.image,
                        AppImageLoader.cachedPhotoOptions,
                        null);
            } else {
                if (!eventData.isDirty() && !eventData.hasError()) {
                    eventData.markDirty(context);
                }
            }

            // The play badge is shown whether or not the thumbnail exists.
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setBackgroundResource(R.drawable.button_attachments_play);
        } else if (holder.eventData.subType == 4) {

            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setBackgroundResource(R.drawable.music);
            // Audio has no thumbnail, so the tile is filled with a solid color resource under the
            // music badge.
            holder.image.setImageResource(R.color.vippie_violet);
        }
    }

    @Override
    public final void onEntryClick(View view, Activity activity) {

        MediaHolder holder = (MediaHolder) view.getTag();
        Intent intent;


        // Images and videos both open AttachmentViewerActivity with their data put into the
        // Intent. Every other subType, not only 4, opens GalleryAudioPlayerActivity with the
        // event's number and the event data as extras.
        if (holder.eventData.subType == 2) {

            ImageAttachmentEventData attachEventData = (ImageAttachmentEventData) holder.eventData;

            intent = new Intent(activity, AttachmentViewerActivity.class);
            AttachmentViewerActivity.putImageData(intent, attachEventData);
            activity.startActivity(intent);

        } else if (holder.eventData.subType == 3) {

            VideoAttachmentEventData videoEventData = (VideoAttachmentEventData) holder.eventData;

            intent = new Intent(activity, AttachmentViewerActivity.class);
            AttachmentViewerActivity.putImageData(intent, videoEventData);
            activity.startActivity(intent);

        } else {

            intent = new Intent(activity, GalleryAudioPlayerActivity.class);
            intent.putExtra("number", holder.eventData.number);
            intent.putExtra("data", holder.eventData);
            activity.startActivity(intent);
        }
    }
}
