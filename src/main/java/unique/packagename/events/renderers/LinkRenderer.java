/*
 * Shows a link event with its data1 extra as body text. It loads the image addressed by its data5
 * extra through the loader singleton rather than the holder's loader.
 */
package unique.packagename.events.renderers;

import unique.packagename.events.data.LinkEventData;
import unique.packagename.util.imageloader.AppImageLoader;

public final class LinkRenderer extends EventItemRenderer
{

    @Override
    protected final void bindText(ItemViewHolder holder) {
        LinkEventData event = (LinkEventData) holder.event;
        holder.body.setText(event.getExtra("data1"));
    }

    @Override
    protected final void bindImage(ItemViewHolder holder) {
        LinkEventData event = (LinkEventData) holder.event;
        AppImageLoader.getInstance().displayImage(
                event.getExtra("data5"), holder.image, AppImageLoader.photoOptions
        );
    }
}
