/*
 * Shows an image event as the localized attachment word and loads its thumbnail into the image
 * view. The thumbnail path is the one the event resolves with the thumb_ prefix, and it loads with
 * the photo display options.
 */
package unique.packagename.events.renderers;

import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.util.AttachmentType;
import unique.packagename.util.imageloader.AppImageLoader;

public final class ImageRenderer extends EventItemRenderer
{

    @Override
    protected final void bindText(ItemViewHolder holder) {
        String caption = AttachmentType.describeAttachment(holder.body.getContext(), 2);
        holder.body.setText(caption);
    }

    @Override
    protected final void bindImage(ItemViewHolder holder) {
        final ImageAttachmentEventData entry = (ImageAttachmentEventData) holder.event;
        final String url = entry.resolvePath("thumb_");
        holder.imageLoader.displayImage(url, holder.image, AppImageLoader.photoOptions);
    }
}
