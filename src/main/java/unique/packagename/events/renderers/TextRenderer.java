/*
 * Shows a text event as the localized attachment word, a colon and a space, then the event's data2
 * extra. For example, word W and content hi give "W: hi".
 */
package unique.packagename.events.renderers;

import android.content.Context;

import unique.packagename.util.AttachmentType;

public final class TextRenderer extends EventItemRenderer
{

    @Override
    protected final void bindText(ItemViewHolder holder) {
        Context context = holder.body.getContext();
        String word = AttachmentType.describeAttachment(context, 5);
        String content = holder.event.getExtra("data2");
        String text = word + ": " + content;
        holder.body.setText(text);
    }
}
