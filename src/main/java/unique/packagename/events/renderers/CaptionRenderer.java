/*
 * Replaces the body text with a file attachment description built from the event's data5 extra.
 * The image keeps the base class behaviour.
 */
package unique.packagename.events.renderers;

import unique.packagename.util.AttachmentType;

public final class CaptionRenderer extends EventItemRenderer
{

    @Override
    protected final void bindText(ItemViewHolder holder) {
        String footer = AttachmentType.describeFileAttachment(holder.event.getExtra("data5"));
        holder.body.setText(footer);

    }
}
