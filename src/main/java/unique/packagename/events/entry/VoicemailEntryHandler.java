/*
 * Shows voicemail entries in the call log row layout, with the details button hidden and a status
 * line giving the message length as hh:mm:ss. Clicking an entry calls a voicemail number built
 * from the event's data2 extra, under the voicemail display name.
 */
package unique.packagename.events.entry;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.sip.SipUri;

import java.text.SimpleDateFormat;

import unique.packagename.calling.CallActivity;
import unique.packagename.events.data.VoicemailEventData;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.messages.StyleConfig;

public final class VoicemailEntryHandler extends EventEntry {

    @Override
    protected final EntryHolder createHolder(Releasable context) {
        return new VoicemailViewHolder(context);
    }

    @Override
    public final View newView(final LayoutInflater inflater, final ViewGroup parent, final Cursor cursor, final IEntryTypeProvider.ViewMode viewMode, final Releasable entryContext) {
        View view = super.inflateView(inflater, cursor, R.layout.callslog_list_row, viewMode, entryContext);
        VoicemailViewHolder holder = (VoicemailViewHolder) view.getTag();

        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.dateView = (TextView) view.findViewById(R.id.date);
        holder.statusText = (TextView) view.findViewById(R.id.calllog_row_status);

        // INVISIBLE keeps the button's space in the layout while hiding it.
        view.findViewById(R.id.callslog_list_button_details).setVisibility(View.INVISIBLE);

        view.setTag(holder);

        return view;
    }

    @Override
    public final void bindView(View view, final Context context, Cursor cursor, StyleConfig styleConfig, final Releasable entryContext) {
        super.bindView(view, context, cursor, styleConfig, entryContext);

        VoicemailViewHolder holder = (VoicemailViewHolder) view.getTag();

        // data1 is taken as seconds and split into hours, minutes and seconds. For example, 3725
        // gives 1, 2 and 5, shown as " (01:02:05)". Hours are not capped, so 360000 seconds shows
        // 100 hours.
        int duration = ((VoicemailEventData) holder.eventData).getIntExtra("data1");
        final int hours = duration / 3600;
        final int minutes = (duration % 3600) / 60;
        final int seconds = duration % 60;

        // Each part gets a leading zero only when it is below 10.
        String hoursText = new StringBuilder().append(hours < 10 ? "0" : "").append(hours).toString();
        String minutesText = new StringBuilder().append(minutes < 10 ? "0" : "").append(minutes).toString();
        String secondsText = new StringBuilder().append(seconds < 10 ? "0" : "").append(seconds).toString();

        holder.statusText.setText(context.getString(R.string.voicemail_notification_title)
                + String.format(" (%s:%s:%s)", hoursText, minutesText, secondsText));
    }


    @Override
    public final void onEntryClick(final View view, final Activity activity) {
        final VoicemailViewHolder holder = (VoicemailViewHolder) view.getTag();
        VoicemailEventData data = (VoicemailEventData) holder.eventData;

        // The dialled user part is the fixed 950msg prefix followed by the integer extra data2. It
        // is wrapped in a SipUri with the voicemail display name and called without video.
        String callVoicemailUri = "950msg" + data.getIntExtra("data2");
        CallActivity.startCallWithContact(activity, new SipUri(callVoicemailUri, activity.getString(R.string.call_voicemail_displayname)).getFormattedUri(), holder.contact, false);
    }

    @Override
    protected final SimpleDateFormat createDateFormat() {
        // Day, month and four-digit year separated by dots.
        return new SimpleDateFormat("dd.MM.yyyy");
    }
}
