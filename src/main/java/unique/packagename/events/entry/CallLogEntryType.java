/*
 * Renders call log rows from a cursor. newView inflates the row through the shared inflateView
 * step and adds the duration and direction views to the holder found in the view tag. bindView
 * then builds the row's event from the cursor, labels the direction, writes the duration as
 * hh:mm:ss and formats the timestamp as a date. Clicking a row does nothing.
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

import java.util.Date;

import unique.packagename.events.data.CallEventData;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.events.factory.EventFactories;
import unique.packagename.messages.StyleConfig;
import unique.packagename.util.DateFormatUtil;

public final class CallLogEntryType extends EventEntry {

    @Override
    protected final EntryHolder createHolder(Releasable callback) {
        return new CallLogRowHolder(callback);
    }

    @Override
    public final View newView(LayoutInflater inflater, ViewGroup parent, Cursor cursor, IEntryTypeProvider.ViewMode viewMode, Releasable callback) {
        final View view = inflateView(inflater, cursor, R.layout.contact_info_callslog_list_row, viewMode, callback);

        // The cast expects the tag to be the CallLogRowHolder that createHolder returns.
        final CallLogRowHolder holder = (CallLogRowHolder) view.getTag();
        holder.durationView = (TextView) view
                .findViewById(R.id.calllog_row_duration);
        holder.directionView = (TextView) view
                .findViewById(R.id.calllog_row_direction);
        view.setTag(holder);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor, StyleConfig cfg, Releasable callback) {

        final CallLogRowHolder holder = (CallLogRowHolder) view.getTag();
        // The event factory is chosen from two integer columns of the current row, so the cursor
        // must be positioned on the row being bound.
        holder.eventData = EventFactories.getFactory(cursor.getInt(6), cursor.getInt(7)).newEventFromCursor(cursor);

        if (holder.directionView != null) {
            final TextView itemCallType = holder.directionView;
            String txt = null;

            // Directions 0 to 3 map to outgoing, incoming, missed and failed; any other value
            // leaves txt null, which clears the label.
            switch (holder.eventData.direction) {
                case 0:
                    txt = context.getString(R.string.calllog_outgoing_call);
                    break;
                case 1:
                    txt = context.getString(R.string.calllog_incoming_call);
                    break;
                case 2:
                    txt = context.getString(R.string.calllog_view_missed);
                    break;
                case 3:
                    txt = context.getString(R.string.calllog_failed_call);
                    break;
            }

            itemCallType.setText(txt);
        }

        // call duration in seconds, shown as hh:mm:ss
        final int duration = ((CallEventData) holder.eventData).getIntExtra("data1");
        // For example 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05; hours
        // of 100 or more print with three digits.
        final int hours = duration / 3600;
        final int minutes = (duration % 3600) / 60;
        final int second = duration % 60;
        final String hh = (hours < 10 ? "0" : "") + hours;
        final String mm = (minutes < 10 ? "0" : "") + minutes;
        final String ss = (second < 10 ? "0" : "") + second;

        holder.durationView.setText(String.format("%s:%s:%s", hh, mm, ss));
        holder.dateView.setText(DateFormatUtil.formatDate(holder.dateView.getContext(),
                new Date(holder.eventData.timestamp)));
    }

    @Override
    public final void onEntryClick(View view, Activity activity) {
    }
}
