package unique.packagename.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;

import java.util.Locale;
import java.util.Set;

import unique.packagename.contacts.ContactResolver;
import unique.packagename.events.EventsContract;
import unique.packagename.events.GroupChatNotificationText;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.features.attachment.AttachmentViewerActivity;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.messages.groupchat.GroupChatRepository;

/**
 * Formats group chat events: the title is the chat name and lines are prefixed with the sender.
 */
final class GroupChatNotification extends EventFormatter {
	
	@Override
	public final String createTitle(Context context, EventData rec, ContactResolver contacts) {    	
		return getThreadName(rec, context);
	}	
	
	@Override
	public final String createText(Context context, EventData rec, ContactResolver contacts) {
    	String result;
    	String name = getSenderName(rec, contacts);
    	
    	// Subtypes known to GroupChatNotification.SubType get their dedicated text in place of
    	// "sender: body".
    	if(EventsContract.GroupChatNotification.SubType.fromSubtype(rec.subType) != null) {
    		result = GroupChatNotificationText.getNotificationText(context, rec, name);
    	} else {
    		result = name + ": " + bodyText(context, rec);
    	}
    	    	    	
    	return result; 		
	}
	
	/**
	 * Same fallback order as getContactName: contact, thread, display name.
	 */
	private static String getSenderName(EventData rec, ContactResolver contacts) {
	    Contact sender = contacts.findContactForEvent(rec, false);    	
    	String senderName = null;
    	
    	if(sender != null)
        	senderName = sender.name;
        else if(rec.thread != null)
        	senderName = rec.thread.name;
        else
        	senderName = rec.displayName;
    	
    	return senderName; 
	}

	@Override
	public final String createGroupText(
			Context context, EventData rec, Set<Pair<String, Integer>> sources, ContactResolver contacts) {    	
		String text = "";
    	String senderName = getSenderName(rec, contacts);    	
		
    	if(EventsContract.GroupChatNotification.SubType.fromSubtype(rec.subType) != null) {
    		text = GroupChatNotificationText.getNotificationText(context, rec, senderName);
    	} else {
	    	// With one source the chat name is already the title; with several, lines read like
	    	// "Ann @ Team: hi" so chats can be told apart.
	    	if(sources.size() == 1) {
	    		text = senderName + ": ";
	    	} else {
	    		text = String.format(Locale.US, "%s @ %s: ", senderName, getThreadName(rec, context)); 
	    	}
	    	
	    	text += bodyText(context, rec);
    	}
    	
    	return text;
	}
	
	@Override
	public final PendingIntent createAttachmentIntent(Context context, ImageAttachmentEventData event) {
		Intent viewer = new Intent(context, AttachmentViewerActivity.class);		
		
		AttachmentViewerActivity.putImageData(viewer, event);
		
		Intent threadIntent = GroupChatActivity.createIntent(context, event.number);
		
		// The chat sits under the viewer in the back stack, so Back returns to the chat. The fixed
		// request code 12 with FLAG_CANCEL_CURRENT makes each new intent cancel the previous one.
		PendingIntent p = TaskStackBuilder.create(context)
	        .addNextIntent(threadIntent)
	        .addNextIntent(viewer)	        
	        .getPendingIntent(12, PendingIntent.FLAG_CANCEL_CURRENT);
		
	    return p;
	}
	
	private static String getThreadName(EventData event, Context context) {
		ThreadData thread = GroupChatRepository.getInstance().findThreadByNumber(context, event.number);
		
		// A missing thread or empty name falls back to a generic title.
		if(thread != null && !TextUtils.isEmpty(thread.name)) 
			return thread.name;
		
		return context.getString(R.string.push_notyfication_new_gc);
	}
	
	@Override
	public final PendingIntent createContentIntent(Context context, EventData exemplar) {
		Intent intent = GroupChatActivity.createIntent(context, exemplar.number);        	        	
    	TaskStackBuilder b = TaskStackBuilder.create(context);
    	b.addParentStack(GroupChatActivity.class);
    	b.addNextIntent(intent);     
    	// The request code comes from the event id cast to int, so different events get separate
    	// intents; FLAG_UPDATE_CURRENT refreshes extras when a code repeats.
    	PendingIntent pending = b.getPendingIntent((int)exemplar.eventId, PendingIntent.FLAG_UPDATE_CURRENT);			    			
    	
		return pending;
	}
}
