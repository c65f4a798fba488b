/*
 * Shows a video event as the localized attachment word, with its duration in parentheses when
 * positive. Its thumbnail, resolved with the thumb_ prefix, loads through the holder's image
 * loader.
 */
package unique.packagename.events.renderers;

import android.content.Context;

import unique.packagename.events.data.VideoAttachmentEventData;
import unique.packagename.util.AttachmentType;
import unique.packagename.util.DateFormatUtil;
import unique.packagename.util.imageloader.AppImageLoader;

public final class VideoRenderer extends EventItemRenderer
{
    @Override
    protected final void bindText(ItemViewHolder holder) {
        Context context = holder.body.getContext();
        String word = AttachmentType.describeAttachment(context, 3);
        // data4 is read as an int duration. A value of 0 or below drops the parenthesised part, so
        // the body is just the word.
        int duration = ((VideoAttachmentEventData) holder.event).getIntExtra("data4");
        String text = word + (duration > 0 ? " (" + DateFormatUtil.formatDuration(duration) + ")" : "");
        holder.body.setText(text);
    }

    @Override
    protected final void bindImage(ItemViewHolder holder) {
        VideoAttachmentEventData mediaEvent = (VideoAttachmentEventData) holder.event;
        String thumbnail = mediaEvent.resolvePath("thumb_");
        holder.imageLoader.displayImage(thumbnail, holder.image, AppImageLoader.photoOptions);
    }
}
