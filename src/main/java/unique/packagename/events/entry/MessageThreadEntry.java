package unique.packagename.events.entry;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.contacts.dialog.ContactBadgeFragmentActivity;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.messages.EmotIconsImageGetter;
import unique.packagename.messages.MessageFormatter;
import unique.packagename.messages.MessageHtmlFormatter;
import unique.packagename.messages.StyleConfig;
import unique.packagename.util.AttachmentType;
import unique.packagename.util.DateFormatUtil;

/**
 * One row in the conversation list: preview text, unread count and archived marker.
 */
public final class MessageThreadEntry extends EventEntry {

    /**
     * Recreated in each newView. bindView uses the one created last.
     */
    private EmotIconsImageGetter imageGetter;

    @Override
    protected final EntryHolder createHolder(Releasable releasable) {
        return new MessageThreadHolder(releasable);
    }

    @Override
    public final View newView(LayoutInflater layoutInflater, ViewGroup viewGroup, Cursor eventCursor,
                              IEntryTypeProvider.ViewMode eventViewMode, Releasable releasable) {

        imageGetter = new EmotIconsImageGetter(layoutInflater.getContext());

        View view = inflateView(
                layoutInflater,
                eventCursor,
                R.layout.messages_threads_list_row,
                eventViewMode,
                releasable);

        MessageThreadHolder messageHolder = (MessageThreadHolder) view.getTag();
        messageHolder.addContactView = view.findViewById(R.id.messages_threads_list_row_add_contact);
        messageHolder.body = (TextView) view.findViewById(R.id.body);
        messageHolder.number = (TextView) view.findViewById(R.id.messages_threads_list_number);
        messageHolder.archived = (TextView) view.findViewById(R.id.messages_thread_archived);

        return view;
    }

    @Override
    public final void bindView(View view,
                               Context context,
                               Cursor eventCursor,
                               StyleConfig searchHighlight,
                               Releasable releasable) {
        super.bindView(view, context, eventCursor, searchHighlight, releasable);

        final MessageThreadHolder threadHolder = (MessageThreadHolder) view.getTag();

        // The count view is optional in the layout. A null view skips unread handling entirely.
        if (threadHolder.number != null) {
            // isNew serves as the unread count. Above zero, it is shown and the date turns purple.
            // Otherwise the count is hidden and the date is dark gray. Both branches set the color
            // because rows are recycled.
            int number = threadHolder.eventData.isNew;

            if (number > 0) {
                threadHolder.number.setVisibility(View.VISIBLE);
                threadHolder.number.setText(Integer.toString(number));
                threadHolder.dateView.setTextColor(context.getResources().getColor(R.color.yungo_purple));
            } else {
                threadHolder.number.setVisibility(View.GONE);
                threadHolder.dateView.setTextColor(context.getResources().getColor(R.color.vippie_dark_gray));
            }
        }

        Spanned span;
        // Attachment subtypes show a type label. Subtypes 3 and 4 append a duration formatted from
        // data4, 5 appends data2 and 6 appends data5. Any other subType, 7 included, renders the
        // body as HTML with emoticons.
        switch (threadHolder.eventData.subType) {
            case 1:
                threadHolder.body.setText(AttachmentType.describeAttachment(context, 1));
                break;
            case 2:
                threadHolder.body.setText(AttachmentType.describeAttachment(context, 2));
                break;
            case 3:
                threadHolder.body.setText(AttachmentType
                                .describeAttachment(context, 3)
                                + " "
                                + DateFormatUtil.formatDuration(threadHolder.eventData.getExtra("data4"))
                );
                break;
            case 4:
                threadHolder.body.setText(AttachmentType.describeAttachment(context, 4)
                                + " "
                                + DateFormatUtil.formatDuration(threadHolder.eventData.getExtra("data4"))
                );
                break;
            case 5:
                threadHolder.body.setText(
                        AttachmentType.describeAttachment(context, 5)
                                + " "
                                + threadHolder.eventData.getExtra("data2")
                );
                break;
            case 6:
                threadHolder.body.setText(
                        AttachmentType.describeAttachment(context, 6)
                                + " "
                                + threadHolder.eventData.getExtra("data5")
                );
                break;
            case 8:
                threadHolder.body.setText(AttachmentType.describeAttachment(context, 8));
                break;
            default:
                span = Html.fromHtml(MessageHtmlFormatter.formatMessage(
                        threadHolder.eventData.getBody()), imageGetter, null);
                // Highlighting here uses the holder's searchHighlight, not the parameter passed to
                // bindView.
                setHighlightedText(threadHolder.body, MessageFormatter.format(span),
                        threadHolder.searchHighlight);
                break;
        }

        // The avatar opens the contact's badge; the contact is none while it is not known.
        threadHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View avatar) {
                Intent intent = new Intent(context, ContactBadgeFragmentActivity.class);
                intent.putExtra("EXTRA_URI", threadHolder.eventData.toSipFormattedUri());
                intent.putExtra("EXTRA_CONTACT", threadHolder.contact);
                context.startActivity(intent);
            }
        });

        // Archived threads show the archived label in place of the state view.
        if (threadHolder.eventData.thread.archived) {
            threadHolder.archived.setVisibility(View.VISIBLE);
            threadHolder.stateView.setVisibility(View.GONE);
        }
    }
}
