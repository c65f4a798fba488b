/*
 * Builds and binds call log rows from a cursor. newView inflates the row layout and stores its
 * widgets in the CallLogViewHolder kept as the view tag. bindView calls the base bindView, then
 * reads eventData and contact from that holder. It wires the row, call and video buttons and sets
 * the status text and direction icon. Dates are formatted through DateFormatUtil and drawn in
 * grey, and clicking an entry places a normal voice call to the event's SIP address.
 */
package unique.packagename.events.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import unique.packagename.calling.CallActivity;
import unique.packagename.callslog.CallsLogInfoActivity;
import unique.packagename.events.data.CallEventData;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.messages.StyleConfig;
import unique.packagename.util.DateFormatUtil;

public final class CallLogEntryHandler extends EventEntry {

    @Override
    protected final EntryHolder createHolder(Releasable context) {
        return new CallLogViewHolder(this, context);
    }

    @Override
    public final View newView(final LayoutInflater inflater, final ViewGroup parent, final Cursor cursor, final IEntryTypeProvider.ViewMode viewMode, final Releasable entryContext) {
        // The cast below expects the tag left on the inflated view to be the CallLogViewHolder
        // made by createHolder.
        View view = super.inflateView(inflater, cursor, R.layout.callslog_list_row, viewMode, entryContext);
        CallLogViewHolder holder = (CallLogViewHolder) view.getTag();

        holder.rowView = view.findViewById(R.id.callslog_row);
        holder.statusText = (TextView) view.findViewById(R.id.calllog_row_status);
        holder.typeIcon = (ImageView) view.findViewById(R.id.call_type_icon);
        holder.actionButton = (ImageView) view.findViewById(R.id.call_action);
        holder.videoButton = (ImageView) view.findViewById(R.id.video_call_action);

        view.setTag(holder);

        return view;
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor, final StyleConfig styleConfig,
                               final Releasable entryContext) {
        super.bindView(view, context, cursor, styleConfig, entryContext);

        final CallLogViewHolder holder = (CallLogViewHolder) view.getTag();

        // When the SIP URI's pay flag is set, the video button is hidden and the call button below
        // uses startCallAllowingBlocked. Otherwise the video button calls startCallWithContact
        // with video true, and the call button calls it with video false.
        if (holder.eventData.toSipFormattedUri().pay) {
            holder.videoButton.setVisibility(View.GONE);
        } else {
            holder.videoButton.setVisibility(View.VISIBLE);
            holder.videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    CallActivity.startCallWithContact(context, holder.eventData.toSipFormattedUri(), holder.contact, true);
                }
            });
        }

        // Tapping the row opens the call details screen, adding the contact id only when the
        // holder has a contact.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent callInfoIntent = (holder.contact == null ?
                        CallsLogInfoActivity.createIntent(context, holder.eventData) :
                        CallsLogInfoActivity.createIntent(context, holder.eventData, holder.contact.contactId));

                context.startActivity(callInfoIntent);
            }

        });

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (holder.eventData.toSipFormattedUri().pay) {
                    CallActivity.startCallAllowingBlocked(context, holder.eventData.toSipFormattedUri(), holder.contact);
                } else {
                    CallActivity.startCallWithContact(context, holder.eventData.toSipFormattedUri(), holder.contact, false);
                }
            }
        });

        // The cast assumes rows handled here carry CallEventData. The count picks singular or
        // plural wording and is appended to the text when above 1.
        CallEventData callEventData = (CallEventData) holder.eventData;
        final int messageId;
        final int count = callEventData.count;

        // 0 outgoing, 1 incoming, 2 missed, 3 failed
        switch (callEventData.direction) {
            case 0:
                messageId = (count == 1 ? R.string.calllog_outgoing_call : R.string.calllog_outgoing_calls);
                break;
            case 1:
                messageId = (count == 1 ? R.string.calllog_incoming_call : R.string.calllog_incoming_calls);
                break;
            case 2:
                messageId = (count == 1 ? R.string.calllog_missed_call : R.string.calllog_missed_calls);
                break;
            case 3:
                messageId = R.string.calllog_failed_call;
                break;
            default:
                messageId = 0;
        }

        // Example: a missed direction with count 3 gives the plural missed string followed by "
        // (3)". The same direction with count 1 gives the singular string with no suffix.
        String text = context.getString(messageId);
        StringBuilder builder = new StringBuilder(text);
        if (count > 1) {
            builder.append(" (").append(count).append(")");
        }

        holder.statusText.setText(builder.toString());

        /*
         start for set correct icons
          */

        ImageView imageRes = holder.typeIcon;

        // Missed and failed calls share the missed icon, and any other direction clears the image
        // by passing resource 0.
        switch (callEventData.direction) {
            case 0:
                imageRes.setImageResource(R.drawable.outgoing_call);
                break;
            case 1:
                imageRes.setImageResource(R.drawable.incoming_call);
                break;
            case 2:
            case 3:
                imageRes.setImageResource(R.drawable.missed_call);
                break;
            default:
                imageRes.setImageResource(0);
                break;
        }


        // end for set correct icons

    }

    @Override
    protected final void bindDate(final EntryHolder holder) {
        // The timestamp is read as epoch milliseconds by Date and formatted with DateFormatUtil,
        // and only then is the base bindDate called.
        String date = DateFormatUtil.formatDate(holder.dateView.getContext(), new Date(holder.eventData.timestamp));
        holder.dateView.setText(date);

        super.bindDate(holder);
    }

    @Override
    protected final void bindDateView(final TextView dateView) {
        // Only the text colour is set here, to the grey 400 resource.
        final Resources resources = dateView.getContext().getResources();
        dateView.setTextColor(resources.getColor(R.color.yungo_grey_400));
    }

    @Override
    protected final SimpleDateFormat createDateFormat() {
        // Day, month and four-digit year separated by dots.
        return new SimpleDateFormat("dd.MM.yyyy");
    }

    @Override
    public final void onEntryClick(final View view, final Activity activity) {
        // Unlike the call button, this always uses startCallWithContact without video, whatever
        // the pay flag says.
        CallLogViewHolder holder = (CallLogViewHolder) view.getTag();
        CallEventData eventData = (CallEventData) holder.eventData;
        CallActivity.startCallWithContact(activity, eventData.toSipFormattedUri(), holder.contact, false);
    }
}
