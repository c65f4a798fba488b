/*
 * Renders image-attachment rows. newView sizes the image area as a square three quarters of the
 * display width, and bindView loads the thumbnail, shows transfer progress, formats the caption
 * and styles outgoing rows. Progress comes from a ProgressRegistry, the entry context created by
 * getEntryContext. The registry also records which events are running the completion animation, so
 * a rebind does not clear one still in progress. Tapping a row opens AttachmentViewerActivity with
 * the image data.
 */
package unique.packagename.events.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import unique.packagename.attachement.Progress;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.features.attachment.AttachmentViewerActivity;
import unique.packagename.messages.MessageFormatter;
import unique.packagename.messages.MessageHtmlFormatter;
import unique.packagename.messages.StyleConfig;
import unique.packagename.util.imageloader.AppImageLoader;

public final class ImageAttachmentEntry extends EventEntry {
    @Override
    protected final EntryHolder createHolder(Releasable ctx) {
        return new ImageViewHolder(ctx);
    }

    @Override
    public final View newView(LayoutInflater inflater, ViewGroup parent, Cursor cursor, IEntryTypeProvider.ViewMode viewMode, Releasable entryContext) {
        View view = this.inflateView(inflater, cursor, R.layout.image_attachement_item, viewMode, entryContext);
        final ImageViewHolder holder = (ImageViewHolder)view.getTag();
        holder.coverImage = (ImageView)view.findViewById(R.id.cover);
        holder.bodyImage = (ImageView)view.findViewById(R.id.body_image);
        holder.attachmentContainer = (FrameLayout)view.findViewById(R.id.tiny_component);
        holder.captionView = (TextView)view.findViewById(R.id.caption);
        WindowManager wm = (WindowManager)parent.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        ViewGroup.LayoutParams params = holder.bodyImage.getLayoutParams();
        // The body image is a square at 75% of the display width, so a display 1080 px wide gives
        // 810 by 810. The cover takes the same height.
        params.width = (int)((float)display.getWidth() * 0.75F);
        params.height = params.width;
        holder.coverImage.getLayoutParams().height = params.height;
        holder.loadingBar = (ProgressBar)view.findViewById(R.id.loading);
        holder.progressView = (DonutProgress)view.findViewById(R.id.progress_uploader_downloader);
        return view;
    }

    @Override
    public final void bindView(View view, final Context context, Cursor cursor, StyleConfig styleConfig, final Releasable ctx) {
        super.bindView(view, context, cursor, styleConfig, ctx);
        final ImageViewHolder holder = (ImageViewHolder)view.getTag();
        ImageAttachmentEventData imageAttachmentEvent = (ImageAttachmentEventData)holder.eventData;
        String thumbPath = imageAttachmentEvent.resolvePath("thumb_");
        // Cleared first so a recycled view does not keep the previous row's image while the
        // thumbnail loads or when there is none.
        holder.bodyImage.setImageDrawable(null);
        // The thumbnail path uses the "thumb_" prefix, and an empty path skips image loading
        // entirely.
        if(!TextUtils.isEmpty(thumbPath)) {
            File thumbFile = new File(thumbPath);
            if(thumbFile.exists()) {
                // onLoadingStarted shows the loading spinner; the other three callbacks hide
                // it.
                holder.imageLoader.displayImage(thumbPath, holder.bodyImage, AppImageLoader.attachmentOptions, new ImageLoadingListener() {
                    @Override
                    public final void onLoadingStarted(String imageUri, View view) {
                        holder.loadingBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.loadingBar.setVisibility(View.GONE);
                    }

                    @Override
                    public final void onLoadingComplete(String imageUri, View view, Bitmap b) {
                        holder.loadingBar.setVisibility(View.GONE);
                    }

                    @Override
                    public final void onLoadingCancelled(String imageUri, View view) {
                        holder.loadingBar.setVisibility(View.GONE);
                    }
                });
            } else if(!imageAttachmentEvent.isDirty() && !imageAttachmentEvent.hasError()) {
                // A missing thumbnail is requested through markDirty only if the event is not
                // already dirty and has no error.
                imageAttachmentEvent.markDirty(context);
            }
        }

        // ctx must be the ProgressRegistry created by getEntryContext.
        final ProgressRegistry registry = (ProgressRegistry)ctx;
        Progress progress = registry.getProgress(holder.eventData.eventId);
        // With no progress record the donut hides. Its animation is cleared only when none is
        // recorded as running, so one started by an earlier bind can finish.
        if(progress == null) {
            if(!registry.isAnimating(holder.eventData.eventId)) {
                holder.progressView.clearAnimation();
            }

            holder.progressView.setVisibility(View.GONE);
        } else if(progress.getState() == Progress.State.UPDATE) {
            holder.progressView.setProgress(progress.getPercent());
            holder.progressView.setVisibility(View.VISIBLE);
        } else if(progress.getState() == Progress.State.SUCCESSFUL) {
            // Success shows the final percent and removes the record, so later binds take the null
            // branch. The event is marked animating until onAnimationEnd clears the flag.
            holder.progressView.setProgress(progress.getPercent());
            holder.progressView.setVisibility(View.VISIBLE);
            registry.removeProgress(holder.eventData.eventId);
            registry.setAnimating(holder.eventData.eventId, true);
            final long eventId = holder.eventData.eventId;
            Animation animation = AnimationUtils.loadAnimation(holder.progressView.getContext().getApplicationContext(), R.anim.progress);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    registry.setAnimating(eventId, false);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }
            });
            holder.progressView.startAnimation(animation);
        } else {
            // Any other state hides the donut and stops a completion animation that is still
            // running.
            if(registry.isAnimating(holder.eventData.eventId)) {
                holder.progressView.clearAnimation();
            }

            holder.progressView.setVisibility(View.GONE);
        }

        if(holder.captionView != null) {
            String caption = ((ImageAttachmentEventData)holder.eventData).getCaption();
            if(!TextUtils.isEmpty(caption)) {
                // The caption passes through the HTML formatter, Html.fromHtml and
                // MessageFormatter in that order, then gets search highlighting. An empty caption
                // hides the view.
                String htmlString = MessageHtmlFormatter.formatMessage(caption);
                CharSequence spanned = Html.fromHtml(htmlString);
                spanned = MessageFormatter.format(spanned);
                setHighlightedText(holder.captionView, spanned, holder.searchHighlight);
                holder.captionView.setVisibility(View.VISIBLE);
                holder.captionView.setFocusable(false);
            } else {
                holder.captionView.setVisibility(View.GONE);
            }
        }

        this.bindShareButton(holder, context);
        if(!holder.eventData.isIncoming()) {
            // Outgoing rows get white text, a cover as wide as the body image and the corner
            // drawable.
            int textColor = context.getResources().getColor(R.color.white);
            holder.dateView.setTextColor(textColor);
            holder.captionView.setTextColor(textColor);
            holder.coverImage.getLayoutParams().width = holder.bodyImage.getLayoutParams().width;
            holder.coverImage.setImageResource(R.drawable.left_top_corner);
        }
    }

    @Override
    public final void onEntryClick(View view, Activity activity) {
        // The view's tag must be an ImageViewHolder, and its event data is handed to the viewer
        // through putImageData.
        ImageViewHolder holder = (ImageViewHolder)view.getTag();
        ImageAttachmentEventData eventData = (ImageAttachmentEventData)holder.eventData;
        Intent i = new Intent(activity, AttachmentViewerActivity.class);
        AttachmentViewerActivity.putImageData(i, eventData);
        activity.startActivity(i);
    }

    @Override
    public final Releasable getEntryContext() {
        return new ProgressRegistry();
    }
}
