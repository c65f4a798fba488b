/*
 * Shows a location event as the localized attachment word and a 300 by 300 map image built from
 * the event's coordinates.
 */
package unique.packagename.events.renderers;

import android.util.Log;
import android.view.View;

import unique.packagename.events.data.LocationEventData;
import unique.packagename.util.AttachmentType;

public class LocationRenderer extends EventItemRenderer
{
    private static final String TAG = LocationRenderer.class.getSimpleName();

    @Override
    protected final void bindText(ItemViewHolder holder) {
        String caption = AttachmentType.describeAttachment(holder.body.getContext(), 1);
        holder.body.setText(caption);
    }

    @Override
    protected final void bindImage(ItemViewHolder holder) {
        try {
            LocationEventData location = (LocationEventData) holder.event;

            // data1 is read as longitude and data2 as latitude, and they are then passed to
            // buildMapUrl in latitude, longitude order.
            double lng = location.getDoubleExtra("data1");
            double lat = location.getDoubleExtra("data2");

            String url = LocationEventData.buildMapUrl(lat, lng, 300, 300);
            holder.imageLoader.displayImage(url, holder.image);
        } catch (NumberFormatException e) {
            Log.w(TAG, "Could not parse doubles", e);
        }

        holder.image.setVisibility(View.VISIBLE);
    }
}
