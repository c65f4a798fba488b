/*
 * Builds the single message notification, posted under id 12, from the events collected through
 * addEvent. Each of title, text, style, actions and tap intent branches on how many conversations
 * are in notifiedKeys and how many events were counted. Per-event wording and intents are
 * delegated to an EventFormatter looked up by event type. Several methods read the first event, so
 * they rely on refresh only building when the count is above zero.
 */
package unique.packagename.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.Pair;

import betlic.fortis.yungo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.features.policies.Policy;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.tabs.TabsFragmentActivity.Tabs;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

final class MessageNotification extends NotificationBuilderBase {

    /**
     * A formatter exists only for event types 3 and 4. Any other type gives null from
     * formatterForType.
     */
    private static final HashMap<Integer, EventFormatter> formatters = new HashMap<Integer, EventFormatter>();
    /**
     * Kept in step with the base class's events: addEvent increments it and clear resets it to 0.
     */
    int eventCount = 0;

    // formatters keyed by event type
    static {
        formatters.put(3, new MessageEventFormatter());
        formatters.put(4, new GroupChatNotification());
    }

    private static EventFormatter formatterForType(int type) {
        return formatters.get(type);
    }

    MessageNotification(Context context,
			NotificationManager manager) {
		super(context, manager);
	}

	@Override
	final int getSmallIcon() {
		return R.drawable.icon;
	}


	@Override
	final void addEvent(EventData event){
		super.addEvent(event);
        eventCount ++;
	}
	@Override
	public final void clear() {
		super.clear();
        eventCount = 0;
	}
	

	@Override
	protected final Bitmap loadLargeIcon() {
		Bitmap result=null;

		// Type 4 events with exactly one conversation get a thread avatar. With more
		// conversations, the icon stays null. Other types use the base class's icon.
		if (firstEvent().getType() == 4) {
			if (notifiedKeys.size() == 1) {
				String thread = firstEvent().thread.name;
				Uri pictureUri=null;
				// The URI cached for the last number is reused. Otherwise, the hidden avatars
				// folder is checked for "<number>.jpg", and the cache is updated only when that
				// file exists. When no picture is found, the loader is asked for its default
				// avatar with a null URI.
				if (firstEvent().number.equals(cachedAvatar.first)) {
					pictureUri = cachedAvatar.second;
				} else {
					if (avatarPath() != null && new File(avatarPath()).exists()) {
						pictureUri = Uri.parse(avatarPath());
						cachedAvatar = new Pair<>(firstEvent().number, pictureUri);
					}
				}
				if (pictureUri != null) {
					result = AppImageLoader.getInstance().getAvatarBitmap(pictureUri.toString(), context, thread,
							true);
				}
				else {// return default picture
					result = AppImageLoader.getInstance().getAvatarBitmap(null, context, thread,
							true);
				}
				
			}
		} else
			result = super.loadLargeIcon();
		return result;
	}

	private String avatarPath() {
		return StorageUtils.getHiddenPath("avatars/") + firstEvent().number + ".jpg";
	}

	@Override
	final String getTitle() {
		return notifiedKeys.size() > 1 ? context.getString(R.string.app_name)
				: formatterForType(firstEvent().getType()).createTitle(context,
						firstEvent(), contacts);
	}

	@Override
	final String getText() {
		// Two chats with 5 events give the multi-chat string filled with 5 and 2. One chat with
		// one event gives the formatter's text. One chat with 3 events gives the
		// notifications_new_multi string with 3.
		return notifiedKeys.size() > 1 ? context.getString(
				R.string.notifications_new_multi_few_chats, getEventCount(),
				notifiedKeys.size()) : notifiedKeys.size() == 1
				&& getEventCount() == 1 ? formatterForType(
				firstEvent().getType()).createText(context, firstEvent(),
				contacts) : context.getString(R.string.notifications_new_multi, getEventCount());
	}

	@Override
	final NotificationCompat.Style getStyle() {
		NotificationCompat.Style result = null;
		// single image attachment
		if (notifiedKeys.size() == 1 && getEventCount() == 1
				&& 2 == firstEvent().subType) {
			ImageAttachmentEventData event = (ImageAttachmentEventData) firstEvent();
			String thumbPath = event.getDataOneThumbPath();
			Bitmap largeIcon = null;
			if (new File(thumbPath).exists()) {
				largeIcon = AppImageLoader.getInstance().loadImageSync(thumbPath,
						null, null);
			} 
			result = new NotificationCompat.BigPictureStyle().bigPicture(largeIcon)
					.setSummaryText(summaryLine(firstEvent()));
		} else {
			final NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
			// Only the newest 7 events become lines. With 10 events, i runs from 3 to 9.
			for (int i = Math.max(getEventCount() - 7, 0); i < getEventCount(); ++i) {
				style.addLine(summaryLine(getEvents().get(i)));
			}
			style.setSummaryText(notifiedKeys.size() > 1 ? getText() : notifiedKeys.size() == 1 && getEventCount() == 1 ? 
					context.getString(R.string.notifications_new_message) 
					: context.getString(R.string.notifications_new_multi, getEventCount()));
			result =  style;
		}
        return result;
	}

    @Override
    protected final NotificationCompat.Builder createBuilder() {
        final NotificationCompat.Builder builder = super.createBuilder();
        // Light colour follows the policy of the first key the set's iterator yields. If that
        // policy has custom notifications enabled, only its own colour counts. Otherwise, the
        // global settings policy of the same type decides. With no colour, the builder's lights
        // are left unchanged.
        Pair<String, Integer> entry = notifiedKeys.iterator().next();
        Policy policy = policies.loadPolicy(entry.first, Policy.typeMap.get(entry.second));
        Integer color = null;
        if (policy.enableCustomNotification) {
            if (policy.hasMessageLightColor()) {
                color = policy.getMessageLightColor();
            }
        } else {
            Policy globalPolicy = policies.loadPolicy("settings_global", policy.type);
            if (globalPolicy.hasMessageLightColor()) {
                color = globalPolicy.getMessageLightColor();
            }
        }

        if (color != null) {
            // The light colour is blinked 100 ms on and 200 ms off.
            builder.setLights(color, 100, 200);
        }
        return builder;
    }
	
	@Override
	final List<NotificationCompat.Action> getActions() {
        List<NotificationCompat.Action> result = null;

		// A view-image action is offered only for the same single image case that getStyle shows
		// as a big picture. In every other case, null is returned.
		if (notifiedKeys.size() == 1 && getEventCount() == 1 &&
				2 == getEvents().get(0).subType) {
            result = new ArrayList<NotificationCompat.Action>(1);
			final ImageAttachmentEventData event = (ImageAttachmentEventData) firstEvent();
			final String txt = context.getString(R.string.message_notification_view_image);
            result.add(new NotificationCompat.Action(R.drawable.att_view_down,
                    txt, formatterForType(event.getType()).createAttachmentIntent(context, event)));
			
		}
        return result;
	}

    private CharSequence summaryLine(EventData e) {
        return formatterForType(e.getType()).createGroupText(context, e, notifiedKeys, contacts);
    }

	private EventData firstEvent() {
		return getEvents().get(0);
	}



	@Override
    final PendingIntent getContentIntent() {
        PendingIntent contentIntent;

        // With several chats, tapping opens the messages tab. Request code 12 with
        // FLAG_CANCEL_CURRENT replaces any earlier intent. With one chat, the formatter chooses
        // the target.
        if (notifiedKeys.size() > 1) {
            Intent intent = new Intent(context, TabsFragmentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TabsFragmentActivity.putTabExtra(Tabs.TAB_MESSAGES, intent);
            contentIntent = PendingIntent.getActivity(context, 12,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            contentIntent = formatterForType(firstEvent().getType()).createContentIntent(context, firstEvent());
        }
        return contentIntent;

	}
	

	@Override
    final void refresh(){
		// When no events remain, the notification under id 12 is cancelled instead of built.
		if(getEventCount()>0){
			manager.notify(12, build()); 
		}else{
			manager.cancel(12);
		}
	}
	


}
