/*
 * Shows a shared location as a square static map image with an optional two-line caption, and
 * opens MapActivity with one marker when tapped. newView inflates the row, stores its views in a
 * LocationHolder and sizes both the map image and its cover overlay to three quarters of the
 * display width. bindView builds a static-map request URL from the coordinates in the event extras
 * and hands it to the holder's image loader. onEntryClick parses the coordinates, label and zoom
 * from the same extras into the Intent.
 */
package unique.packagename.events.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import java.util.LinkedList;
import java.util.Locale;

import unique.packagename.events.data.EventData;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.features.geolocation.LocationMarker;
import unique.packagename.features.geolocation.MapActivity;
import unique.packagename.messages.EmotIconsImageGetter;
import unique.packagename.messages.StyleConfig;

public class LocationEntry extends EventEntry {

    public static final String TAG = LocationEntry.class.getSimpleName();
    /**
     * Assigned in newView but never read in this class.
     */
    private EmotIconsImageGetter imageGetter;
    @Override
    protected final EntryHolder createHolder(Releasable releasable) {
        return new LocationHolder(releasable);
    }

    @Override
    public final View newView(LayoutInflater layoutInflater, ViewGroup viewGroup, Cursor eventCursor, IEntryTypeProvider.ViewMode eventViewMode, Releasable releasable) {
        View view = inflateView(layoutInflater, eventCursor, R.layout.location_item, eventViewMode, releasable);

        LocationHolder locationHolder = (LocationHolder) view.getTag();
        locationHolder.locationImage = (ImageView) view.findViewById(R.id.location_image);
        locationHolder.cover = (ImageView) view.findViewById(R.id.cover);

        WindowManager wm = (WindowManager) viewGroup.getContext().getSystemService(Context.WINDOW_SERVICE);
        // The size is taken from the default display when a row is created. A row that is later
        // reused keeps the size it was given then.
        Display display = wm.getDefaultDisplay();

        ViewGroup.LayoutParams params = locationHolder.locationImage.getLayoutParams();
        // Truncated to int. For example, a 1080 px wide display gives 810 x 810 px. The cover gets
        // the same numbers so it lies exactly over the map.
        params.width = (int) (display.getWidth() * 0.75F);
        params.height = params.width;

        ViewGroup.LayoutParams cover_params = locationHolder.cover.getLayoutParams();
        cover_params.width = params.width;
        cover_params.height = params.height;

        locationHolder.messageText = (TextView) view.findViewById(R.id.messages_list_row_text);
        locationHolder.attachmentContainer = (FrameLayout) view.findViewById(R.id.tiny_component);
        imageGetter = new EmotIconsImageGetter(layoutInflater.getContext());

        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor eventCursor, StyleConfig searchHighlight, Releasable releasable) {
        super.bindView(view, context, eventCursor, searchHighlight, releasable);

        final LocationHolder locationHolder = (LocationHolder) view.getTag();

        // data7 and data5 are shown on two lines. When data7 is empty, the whole caption is hidden
        // even if data5 has text.
        if (TextUtils.isEmpty(locationHolder.eventData.getExtra("data7"))) {
            locationHolder.messageText.setVisibility(View.GONE);
        } else {
            locationHolder.messageText.setVisibility(View.VISIBLE);
            locationHolder.messageText.setText(
                    locationHolder.eventData.getExtra("data7")
                            + "\n"
                            + locationHolder.eventData.getExtra("data5"));
        }

        try {
            // bindView reads data2 as latitude and data1 as longitude. A non-numeric value throws
            // NumberFormatException, which is logged, and the map image is not updated.
            double latCenter = Double.parseDouble(locationHolder.eventData.getExtra("data2"));
            double lngCenter = Double.parseDouble(locationHolder.eventData.getExtra("data1"));

            // Locale.US keeps the decimal point in %f, because some locales would write a comma
            // and corrupt the coordinates. %% emits a literal percent sign in the query. The
            // request asks for a 300 x 300 map at scale 2 and zoom 14, with the marker at the
            // center.
            String url = String.format(Locale.US, "http://maps.googleapis.com/maps/api/staticmap?center=%f,%f&zoom=%d&size=%dx%d&scale=%d&markers=color:purple%%7C%f,%f&sensor=true&visual_refresh=true",
                    latCenter,
                    lngCenter,
                    14,
                    300,
                    300,
                    2,
                    latCenter,
                    lngCenter);

            locationHolder.imageLoader.displayImage(url, locationHolder.locationImage);

        } catch (NumberFormatException e) {
            Log.w(TAG, "Could not parse doubles", e);
        }

        // For the outgoing message: swap colors
        if (!locationHolder.eventData.isIncoming()) {
            // Only outgoing rows are switched to white text and the left_top_corner cover. Nothing
            // here restores the colors or cover for incoming rows.
            int textColor = context.getResources().getColor(R.color.white);
            locationHolder.dateView.setTextColor(textColor);
            locationHolder.messageText.setTextColor(textColor);
            locationHolder.cover.setImageResource(R.drawable.left_top_corner);
        }
    }

    @Override
    public final void onEntryClick(View view, Activity activity) {

        EventData evenData = ((LocationHolder) view.getTag()).eventData;

        Intent intent = new Intent(activity, MapActivity.class);

        LinkedList<LocationMarker> list = new LinkedList<LocationMarker>();

        // data1 is passed first and data2 second, with data4 as the marker label. Unlike in
        // bindView, parse errors are not caught here, so an unparseable data1, data2 or data3
        // throws when the row is tapped.
        list.add(new LocationMarker(Double.parseDouble(evenData.getExtra("data1")),
                Double.parseDouble(evenData.getExtra("data2")),
                evenData.getExtra("data4")));

        intent.putExtra("intent_received_markers", list);
        // data3 becomes the map's initial zoom, as a float.
        intent.putExtra("intent_zoom", Float.parseFloat(evenData.getExtra("data3")));
        activity.startActivity(intent);
    }
}
