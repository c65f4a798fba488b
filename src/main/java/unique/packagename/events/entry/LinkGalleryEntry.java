/*
 * Renders a link preview tile in a gallery list: host, optional preview image, headline and
 * description. It has no message body and no click handling. newView stores the child views in a
 * LinkGalleryHolder. bindView fills them from the LinkEventData that the base binding keeps in the
 * holder. It marks that data dirty while data3 is empty and the data is neither dirty nor in
 * error.
 */
package unique.packagename.events.entry;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.events.data.LinkEventData;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.messages.StyleConfig;
import unique.packagename.util.imageloader.AppImageLoader;

public final class LinkGalleryEntry extends EventEntry {

    @Override
    protected final EntryHolder createHolder(Releasable releasable) {
        return new LinkGalleryHolder(releasable);
    }

    @Override
    public final View newView(LayoutInflater layoutInflater, ViewGroup viewGroup, Cursor eventCursor, IEntryTypeProvider.ViewMode eventViewMode, Releasable releasable) {

        View view = inflateView(layoutInflater, eventCursor, R.layout.link_gallery_attachment_item, eventViewMode, releasable);
        LinkGalleryHolder linkGalleryHolder = (LinkGalleryHolder) view.getTag();
        linkGalleryHolder.headline = (TextView) view.findViewById(R.id.headline);
        linkGalleryHolder.description = (TextView) view.findViewById(R.id.description);
        linkGalleryHolder.url = (TextView) view.findViewById(R.id.url);
        linkGalleryHolder.image = (ImageView) view.findViewById(R.id.image);

        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor, StyleConfig searchHighlight, Releasable releasable) {
        super.bindView(view, context, cursor, searchHighlight, releasable);
        LinkGalleryHolder linkGalleryHolder = (LinkGalleryHolder) view.getTag();
        LinkEventData eventData = (LinkEventData) linkGalleryHolder.eventData;

        if (TextUtils.isEmpty(eventData.toContentValues())) {
            linkGalleryHolder.url.setText("");
        } else {
            linkGalleryHolder.url.setText(Uri.parse(eventData.toContentValues()).getHost());
        }

        // data5 is the preview image location. Visibility is set in both branches, so a reused
        // tile never keeps the previous tile's state.
        if (TextUtils.isEmpty(eventData.getExtra("data5"))) {
            linkGalleryHolder.image.setVisibility(View.GONE);
        } else {
            linkGalleryHolder.image.setVisibility(View.VISIBLE);
            AppImageLoader.getInstance().displayImage(eventData.getExtra("data5"),
                    ((LinkGalleryHolder) view.getTag()).image);
        }

        // When data3 is empty, the raw link stands in as the headline.
        if (TextUtils.isEmpty(eventData.getExtra("data3"))) {
            linkGalleryHolder.headline.setText(eventData.toContentValues());
        } else {
            linkGalleryHolder.headline.setText(eventData.getExtra("data3"));
        }

        linkGalleryHolder.description.setText(eventData.getExtra("data4"));

        // The checks prevent marking the data again on every rebind, and they skip data that has
        // already failed.
        if (TextUtils.isEmpty(eventData.getExtra("data3"))
                && !eventData.isDirty()
                && !eventData.hasError()) {
            eventData.markDirty(context);
        }
    }
}
