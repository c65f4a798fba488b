/*
 * Keeps one missed-call notification under id 11, with the title counting calls and the text
 * naming who called. Tapping it always opens the calls-log tab. The notification has no style or
 * actions, and refresh cancels it once the event count reaches zero.
 */
package unique.packagename.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import betlic.fortis.yungo.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unique.packagename.events.data.EventData;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.tabs.TabsFragmentActivity.Tabs;

public final class MissedCallNotification extends NotificationBuilderBase {


    public MissedCallNotification(Context context,
			NotificationManager manager) {
		super(context, manager);
	}

	@Override
	final int getSmallIcon() {
		return R.drawable.missed_call;
	}

	@Override
	final String getTitle() {
		return super.getEvents().size() == 1 ? context.getString(R.string.notification_missed_call)
				: context.getString(
						R.string.notification_many_missed_call, super.getEventCount());
	}

	@Override
	final String getText() {
        String result = "";
        // With several callers, names are joined by ", " in event order, and each distinct name
        // appears once. For example, events from A, B, A give "A, B". With one key, the first
        // event's name is used. With no keys, the text is empty.
        if (notifiedKeys.size() > 1) {
            Set<String> processed = new HashSet<String>();
            StringBuilder summary = new StringBuilder();
            for (EventData event : super.getEvents()) {
                String name = getContactName(event);
                if (!processed.contains(name)) {
                    if (summary.length() > 0) {
                        summary.append(", ");
                    }
                    summary.append(name);
                    processed.add(name);
                }
            }
            result = summary.toString();
        } else if (notifiedKeys.size() == 1) {
            result = getContactName(super.getEvents().get(0));
        }
		return result;
	}

	@Override
	final NotificationCompat.Style getStyle() {
        return null;
	}

	@Override
	final List<NotificationCompat.Action> getActions() {
        return null;
	}
	


	@Override
    final PendingIntent getContentIntent() {
        Intent intent = TabsFragmentActivity.putShowTabExtra(
                TabsFragmentActivity.putTabExtra(Tabs.TAB_CALLSLOG,
                        TabsFragmentActivity.createIntent(context, Tabs.TAB_CALLSLOG)));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

	}

    @Override
    final void refresh(){
		if(super.getEventCount()>0){
			manager.notify(11, super.build()); 
		}else{
			manager.cancel(11);
		}
	}
}
