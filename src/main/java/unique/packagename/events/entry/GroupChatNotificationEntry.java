/*
 * Renders group-chat notification rows. Each uses one fixed layout whose text view shows the text
 * GroupChatNotificationText builds from the event and display name, with no header and a state
 * indicator only on error.
 */
package unique.packagename.events.entry;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.events.GroupChatNotificationText;
import unique.packagename.events.data.EventData;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.messages.StyleConfig;
import unique.packagename.widget.SendingProgressImageView;

public final class GroupChatNotificationEntry extends EventEntry {
    /**
     * Left empty so notification rows bind no header.
     */
    @Override
    protected final void bindHeader(final EntryHolder holder) {
    }

    @Override
    protected final void bindState(final SendingProgressImageView progressBar, EventData eventData) {
        // The state indicator is shown only for events with an error and hidden otherwise; a null
        // view is skipped.
        if(progressBar != null) {
            if(eventData.hasError()) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setState(eventData.state, eventData.error, true);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected final EntryHolder createHolder(Releasable ctx) {
        return new EntryHolder(ctx);
    }

    @Override
    public final View newView(LayoutInflater inflater, ViewGroup parent, Cursor cursor, IEntryTypeProvider.ViewMode viewMode, Releasable entryContext) {
        // The viewMode argument is ignored, and notification rows always inflate in COMMON mode.
        View view = this.inflateView(inflater, cursor, R.layout.groupchat_message_notification_row, IEntryTypeProvider.ViewMode.COMMON, entryContext);
        EntryHolder holder = (EntryHolder)view.getTag();
        // nameView is reused to hold the notification text rather than a name.
        holder.nameView = (TextView)view.findViewById(R.id.nofification_text);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor, StyleConfig styleConfig, Releasable ctx) {
        super.bindView(view, context, cursor, styleConfig, ctx);
        EntryHolder holder = (EntryHolder)view.getTag();
        if(holder.nameView != null) {
            // The display name from the base class is embedded in the notification text.
            String displayName = this.getDisplayName(holder);
            holder.nameView.setText(GroupChatNotificationText.getNotificationText(context, holder.eventData, displayName));
        }

    }
}
