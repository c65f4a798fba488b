/*
 * Renders a chat message that carries a link preview: the link's host, an optional preview image,
 * a headline, a description and the formatted message body. Tapping the row opens the link with
 * ACTION_VIEW. newView inflates the row and stores its child views in a LinkAttachmentHolder.
 * bindView reads the LinkEventData that the base binding placed in the holder and fills those
 * views. onEntryClick rebuilds the same URL from the holder's data. While no headline (data3) is
 * present, bindView asks the event data to mark itself dirty, at most while it is neither dirty
 * nor in error.
 */
package unique.packagename.events.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.events.data.LinkEventData;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.messages.EmotIconsImageGetter;
import unique.packagename.messages.MessageFormatter;
import unique.packagename.messages.MessageHtmlFormatter;
import unique.packagename.messages.StyleConfig;
import unique.packagename.util.imageloader.AppImageLoader;

public final class LinkAttachmentEntry extends EventEntry {

    /**
     * Passed to Html.fromHtml as the image getter for the message body. It is a single field
     * shared by every row this entry binds.
     */
    private EmotIconsImageGetter imageGetter;

    @Override
    protected final EntryHolder createHolder(Releasable releasable) {
        return new LinkAttachmentHolder(releasable);
    }

    @Override
    public final View newView(LayoutInflater layoutInflater, ViewGroup viewGroup, Cursor eventCursor, IEntryTypeProvider.ViewMode eventViewMode, Releasable releasable) {
        View view = inflateView(layoutInflater, eventCursor, R.layout.link_attachment_item, eventViewMode, releasable);
        LinkAttachmentHolder linkAttachmentHolder = (LinkAttachmentHolder) view.getTag();
        linkAttachmentHolder.headline = (TextView) view.findViewById(R.id.headline);
        linkAttachmentHolder.description = (TextView) view.findViewById(R.id.description);
        linkAttachmentHolder.url = (TextView) view.findViewById(R.id.url);
        linkAttachmentHolder.image = (ImageView) view.findViewById(R.id.image);
        linkAttachmentHolder.messageBody = (TextView) view.findViewById(R.id.message_body);
        linkAttachmentHolder.attachmentContainer = (FrameLayout) view.findViewById(R.id.tiny_component);
        // Replaced on each newView call, so every later bind uses the getter from the most
        // recently created row.
        imageGetter = new EmotIconsImageGetter(layoutInflater.getContext());
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor, StyleConfig searchHighlight, Releasable releasable) {
        super.bindView(view, context, cursor, searchHighlight, releasable);
        LinkAttachmentHolder linkAttachmentHolder = (LinkAttachmentHolder) view.getTag();
        LinkEventData eventData = (LinkEventData) linkAttachmentHolder.eventData;

        // toContentValues supplies the link string here. An empty or null link clears the host
        // text, so a reused row does not show a stale host.
        if (TextUtils.isEmpty(eventData.toContentValues())) {
            linkAttachmentHolder.url.setText("");
        } else {
            String link = eventData.toContentValues();
            if (!link.startsWith("http")) {
                link = "http://" + link;
            }
            linkAttachmentHolder.url.setText(Uri.parse(link).getHost());
        }

        // data5 is the preview image location. With none, the image is hidden. Otherwise it is
        // made visible again, because a reused row may have hidden it, and then loaded.
        if (TextUtils.isEmpty(eventData.getExtra("data5"))) {
            linkAttachmentHolder.image.setVisibility(View.GONE);
        } else {
            linkAttachmentHolder.image.setVisibility(View.VISIBLE);
            AppImageLoader.getInstance().displayImage(eventData.getExtra("data5"), linkAttachmentHolder.image);
        }

        // When no headline has been stored yet, the raw link is shown as the headline.
        if (TextUtils.isEmpty(eventData.getExtra("data3"))) {
            linkAttachmentHolder.headline.setText(eventData.toContentValues());
        } else {
            linkAttachmentHolder.headline.setText(eventData.getExtra("data3"));
        }

        linkAttachmentHolder.description.setText(eventData.getExtra("data4"));
        // The body from data1 goes through MessageHtmlFormatter, is parsed into spans using the
        // emoticon image getter, and is post-processed by MessageFormatter. setHighlightedText
        // then applies the search highlight.
        Spanned span = Html.fromHtml(MessageHtmlFormatter.formatMessage(
                ((LinkEventData) linkAttachmentHolder.eventData).getExtra("data1")), imageGetter, null);
        setHighlightedText(linkAttachmentHolder.messageBody, MessageFormatter.format(span), searchHighlight);

        // The isDirty and hasError checks keep rebinding from marking the same data again, and
        // they skip data that has already failed.
        if (TextUtils.isEmpty(eventData.getExtra("data3"))
                && !eventData.isDirty()
                && !eventData.hasError()) {
            eventData.markDirty(context);
        }
    }

    @Override
    public final void onEntryClick(View view, Activity activity) {

        // Uses the same link string as bindView. An empty or null link makes the tap do nothing.
        String url = ((LinkEventData) ((LinkAttachmentHolder) view.getTag()).eventData).toContentValues();

        if (!TextUtils.isEmpty(url)) {

            if (!url.startsWith("http")) {
                url = "http://" + url;
            }

            Intent iNTENT = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(iNTENT);
        }
    }
}
