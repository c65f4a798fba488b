/*
 * Renders a plain text message bubble. newView stores the text view and the attachment container
 * in a PlainMessageHolder. bindView turns the data1 extra into HTML-formatted, emoticon-aware,
 * search-highlighted text, and uses white text and a white date for outgoing messages.
 */
package unique.packagename.events.entry;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.messages.EmotIconsImageGetter;
import unique.packagename.messages.MessageFormatter;
import unique.packagename.messages.MessageHtmlFormatter;
import unique.packagename.messages.StyleConfig;

public class PlainMessageEntry extends EventEntry {

    /**
     * Passed to Html.fromHtml as the image getter. It is replaced in every newView call and shared
     * by all rows this entry binds.
     */
    private EmotIconsImageGetter imageGetter;

    @Override
    protected final EntryHolder createHolder(Releasable releasable) {
        return new PlainMessageHolder(releasable);
    }

    @Override
    public final View newView(LayoutInflater layoutInflater, ViewGroup viewGroup, Cursor eventCursor, IEntryTypeProvider.ViewMode eventViewMode, Releasable releasable) {
        View view = inflateView(layoutInflater, eventCursor, R.layout.message_plain_item, eventViewMode, releasable);
        PlainMessageHolder v = (PlainMessageHolder) view.getTag();
        v.text = (TextView) view.findViewById(R.id.messages_list_row_text);

        v.attachmentContainer = (FrameLayout) view.findViewById(R.id.tiny_component);
        imageGetter = new EmotIconsImageGetter(layoutInflater.getContext());
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor eventCursor, StyleConfig searchHighlight, Releasable releasable) {

        super.bindView(view, context, eventCursor, searchHighlight, releasable);

        PlainMessageHolder holder = (PlainMessageHolder) view.getTag();

        Spanned span;
        // A run of non-breaking space entities is appended to the message before formatting,
        // longer for outgoing than for incoming messages. This widens the last line of the
        // laid-out text. A null data1 is concatenated as the text null.
        if (holder.eventData.isIncoming()) {
            span = Html.fromHtml(MessageHtmlFormatter.formatMessage(holder.eventData.getExtra("data1") + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"), imageGetter, null);
        } else {
            span = Html.fromHtml(MessageHtmlFormatter.formatMessage(holder.eventData.getExtra("data1") + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"), imageGetter, null);
        }

        // MessageFormatter post-processes the parsed spans, and setHighlightedText then applies
        // the search highlight.
        setHighlightedText(holder.text, MessageFormatter.format(span), searchHighlight);
        // For the outgoing message: swap colors
        if (!holder.eventData.isIncoming()) {
            // Only outgoing rows are set to white; this branch does not reset the colors of
            // incoming rows.
            int textColor = context.getResources().getColor(R.color.white);
            holder.text.setTextColor(textColor);
            holder.dateView.setTextColor(textColor);
        }
    }
}
