/*
 * Builds and binds video attachment rows in a message list. newView inflates the layout, sizes the
 * thumbnail as a square and picks its border from the cursor. bindView loads the thumbnail,
 * duration and caption and drives the progress ring from the ProgressRegistry it casts
 * entryContext to, the type getEntryContext creates. That registry outlives single binds, so a
 * success animation keeps running after its Progress is removed. Clicking a row opens the
 * attachment viewer, or, when the file is readable locally, builds a back stack ending in an
 * external video player.
 */
package unique.packagename.events.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.TaskStackBuilder;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.File;

import unique.packagename.attachement.Progress;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.VideoAttachmentEventData;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.features.attachment.AttachmentViewerActivity;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.messages.MessageFormatter;
import unique.packagename.messages.MessageHtmlFormatter;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.StyleConfig;
import unique.packagename.util.DateFormatUtil;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.RoundedImageView;

public final class VideoEntryHandler extends EventEntry {

    @Override
    protected final EntryHolder createHolder(Releasable context) {
        return new VideoViewHolder(context);
    }

    @Override
    public final View newView(final LayoutInflater inflater, final ViewGroup parent, final Cursor cursor, final IEntryTypeProvider.ViewMode viewMode, final Releasable entryContext) {
        View view = super.inflateView(inflater, cursor, R.layout.message_video_item, viewMode, entryContext);
        VideoViewHolder holder = (VideoViewHolder) view.getTag();
        holder.thumbnail = (RoundedImageView) view.findViewById(R.id.video_image);
        holder.durationView = (TextView) view.findViewById(R.id.video_duration);
        holder.captionView = (TextView) view.findViewById(R.id.caption);
        

        // Column 12 is read as box. A value of 1 gives a white border and any other value gives
        // the outgoing row colour, both with width 30.
        final int box = cursor.getInt(12);
        if (box == 1) {
            holder.thumbnail.setBorder(R.color.white, 30);
        } else {
            holder.thumbnail.setBorder(R.color.messages_outgoing_row_bg, 30);
        }

        Context c = parent.getContext();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
		ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
		// The width is 75% of the default display width and the height copies it. For example, a
		// 1080-pixel-wide display gives an 810 by 810 thumbnail.
		params.width = (int) (display.getWidth() * 0.75f);
		params.height = params.width;
 
        holder.loadingBar = (ProgressBar) view.findViewById(R.id.loading);
        holder.attachmentContainer = (FrameLayout) view.findViewById(R.id.tiny_component);
        holder.progressRing = (DonutProgress) view.findViewById(R.id.progress_uploader_downloader);
        holder.playButton = view.findViewById(R.id.video_play);

        return view;
    }

    @Override
    public final void bindView(View view, final Context context, Cursor cursor, StyleConfig styleConfig, final Releasable entryContext) {
        super.bindView(view, context, cursor, styleConfig, entryContext);

        VideoViewHolder holder = (VideoViewHolder) view.getTag();
        ImageAttachmentEventData data = (ImageAttachmentEventData) holder.eventData;
        // The thumbnail sits at the path resolved with the thumb_ prefix. When that file is
        // absent, nothing is displayed and the data is marked dirty, unless it is already dirty or
        // has an error.
        String thumbPath = data.resolvePath("thumb_");
        File file = new File(thumbPath);

        // load thumbnail
        if (file.exists()) {
            holder.imageLoader.displayImage(thumbPath, holder.thumbnail, AppImageLoader.photoOptions, null);
        } else {
            if (!data.isDirty() && !data.hasError()) { 
                data.markDirty(context);
            }
        }
        // The duration comes from extra data4. Zero or a negative value leaves the label empty
        // instead of formatting it.
        int duration = ((VideoAttachmentEventData) holder.eventData).getIntExtra("data4");
        String durationText = (duration > 0 ? DateFormatUtil.formatDuration(duration) : "");
        holder.durationView.setText(durationText);
        

        // show progress ring if needed
        final ProgressRegistry registry = (ProgressRegistry) entryContext;
        Progress progress = registry.getProgress(holder.eventData.eventId);

        // With no Progress the ring is hidden. Its animation is cleared only when the event is not
        // marked animating, so a running success animation is left alone.
        if (progress == null) {
            if (!registry.isAnimating(holder.eventData.eventId)) {
                holder.progressRing.clearAnimation();
            }

            holder.progressRing.setVisibility(View.GONE);
        } else {
            // update
            if (progress.getState() == Progress.State.UPDATE) {
                holder.progressRing.setProgress(progress.getPercent());
                holder.progressRing.setVisibility(View.VISIBLE);
                // completed with success
            } else if (progress.getState() == Progress.State.SUCCESSFUL) {
                holder.progressRing.setProgress(progress.getPercent());
                holder.progressRing.setVisibility(View.VISIBLE);
                // The Progress is dropped at once, so the next bind of this event takes the null
                // branch, where the animating flag keeps the animation from being cleared.
                registry.removeProgress(holder.eventData.eventId);
                // marked as animating until the ring animation ends
                registry.setAnimating(holder.eventData.eventId, true);
                // eventId is copied into a final local so the listener can clear the animating
                // flag when the ring animation ends.
                Context applicationContext = holder.progressRing.getContext().getApplicationContext();
                final long eventId = holder.eventData.eventId;
                Animation progressAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.progress);
                progressAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        registry.setAnimating(eventId, false);
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                    }
                });
                // and animate it!
                holder.progressRing.startAnimation(progressAnimation);
            } else {
                // Any other state hides the ring. Here the animation is cleared only while the
                // event is still marked animating.
                if (registry.isAnimating(holder.eventData.eventId)) {
                    holder.progressRing.clearAnimation();
                }
                holder.progressRing.setVisibility(View.GONE);
            }
        }

        // The play button is hidden only during an UPDATE state. No Progress, success or any other
        // state shows it.
        if (progress == null || progress.getState() != Progress.State.UPDATE) {
            holder.playButton.setVisibility(View.VISIBLE);
        } else {
        	holder.playButton.setVisibility(View.GONE);
        }
      
        // Apply text to caption if set
        if (holder.captionView != null) {
        	// The caption comes from extra data5. It is turned into HTML by MessageHtmlFormatter,
        	// parsed with Html.fromHtml and highlighted with the holder's search term.
        	String value = ((VideoAttachmentEventData) holder.eventData).getExtra("data5");
        	
	        if (!TextUtils.isEmpty(value)) {
	        	value = MessageHtmlFormatter.formatMessage(value);
	            Spanned spanned = Html.fromHtml(value);
	
	            setHighlightedText(holder.captionView, MessageFormatter.format(spanned), holder.searchHighlight);
	            holder.captionView.setVisibility(View.VISIBLE);
	            holder.captionView.setFocusable(false);
	            
	            // Outgoing captions are set to white, and no colour is set here for incoming ones.
	            if (!holder.eventData.isIncoming())
	            	holder.captionView.setTextColor(context.getResources().getColor(R.color.white));
	
	        } else {
	        	holder.captionView.setVisibility(View.GONE);
	        }        	
        }
    }

    @Override
    public final Releasable getEntryContext() {
        // A new registry is created on each call, so progress state is shared only among binds
        // that receive this instance.
        return new ProgressRegistry();
    }

    @Override
    public final void onEntryClick(final View view, final Activity activity) {
        final VideoViewHolder holder = (VideoViewHolder) view.getTag();
        final VideoAttachmentEventData attachment = (VideoAttachmentEventData) holder.eventData;
        // The full file is resolved with an empty prefix, unlike the thumb_ prefix used for the
        // thumbnail.
        File file = new File(attachment.resolvePath(""));
        
        // open the attachment viewer
        if (!file.exists() || !file.canRead()) {
            // When the file is missing or unreadable, only the attachment viewer is opened,
            // carrying the attachment data.
            Intent intent = new Intent(activity, AttachmentViewerActivity.class);
            AttachmentViewerActivity.putImageData(intent, attachment);
            activity.startActivity(intent);

        // if file exists open it in external viewer and make fake backstack with current message thread and message view
        } else {

            // parent conversation for the back stack
            Intent externalIntent = null;

            // Group chats are opened from the event number, and other chats from the SIP URI.
            if (attachment.isGroupChat()) {
                externalIntent = GroupChatActivity.createIntent(activity, holder.eventData.number);
            } else {
                externalIntent = MessagesFragmentActivity.createIntent(activity, attachment.toSipFormattedUri(), null);
            }

            // external viewer for the video file
            Intent internalIntent = new Intent(Intent.ACTION_VIEW);
            internalIntent.setDataAndType(Uri.parse("file://" + file.getPath()), "video/mp4");

            Intent chooserIntent = new Intent(activity, AttachmentViewerActivity.class);
            AttachmentViewerActivity.putImageData(chooserIntent, attachment);

            // Order matters: the conversation with its parent stack goes first, then the
            // attachment viewer, then the external player on top. Back from the player therefore
            // returns to the viewer and then to the conversation.
            TaskStackBuilder builder = TaskStackBuilder.create(activity);
            builder.addNextIntentWithParentStack(externalIntent);
            builder.addNextIntent(chooserIntent);
            builder.addNextIntent(internalIntent);
            builder.startActivities();
        }

    }

}
