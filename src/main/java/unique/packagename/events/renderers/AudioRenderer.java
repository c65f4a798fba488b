/*
 * Renders an audio event as the localized attachment word, followed by its duration in parentheses
 * when that duration is positive. The image is always hidden.
 */
package unique.packagename.events.renderers;

import android.content.Context;
import android.view.View;

import unique.packagename.events.data.AudioAttachmentEventData;
import unique.packagename.util.AttachmentType;
import unique.packagename.util.DateFormatUtil;

public final class AudioRenderer extends EventItemRenderer
{

    @Override
    protected final void bindText(ItemViewHolder holder) {
        Context context = holder.body.getContext();
        String word = AttachmentType.describeAttachment(context, 4);
        // The data4 extra is read as an int and formatted as a duration. A value of 0 or below
        // drops the parenthesised part, leaving only the word.
        int duration = ((AudioAttachmentEventData) holder.event).getIntExtra("data4");
        String text = word + (duration > 0 ? " (" + DateFormatUtil.formatDuration(duration) + ")" : "");
        holder.body.setText(text);
    }

    @Override
    protected final void bindImage(ItemViewHolder holder) {
        holder.image.setVisibility(View.GONE);
    }

}
