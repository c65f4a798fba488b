package unique.packagename.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unique.packagename.contacts.ContactResolver;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.events.data.EventData;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.PolicyDao;
import unique.packagename.util.imageloader.AppImageLoader;

/**
 * Collects the events that pass per-number policy and builds one notification from the parts each
 * subclass supplies.
 */
abstract class NotificationBuilderBase {
	/**
	 * Shared by every instance; SimpleDateFormat keeps state, so it must be used from one thread
	 * at a time.
	 */
	protected static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
	
	NotificationManager manager;
	/**
	 * One entry per number and type pair; insertion order is kept, so the first key is the first
	 * source added.
	 */
	Set<Pair<String, Integer>> notifiedKeys = new LinkedHashSet<>();
	private List<EventData> events = new ArrayList<>();	
	protected Pair<String, Uri> cachedAvatar = new Pair<String, Uri>("", null);
	protected PolicyDao policies = new PolicyDao();
	protected Context context;
	
	protected ContactResolver contacts;
	
	NotificationBuilderBase(Context context, NotificationManager manager) {
		this.context = context;
		this.manager = manager;
		
		contacts = ContactSourceHolder.contactSource;
	}
	
	abstract PendingIntent getContentIntent();	
	abstract String getTitle();
	abstract String getText();
	abstract NotificationCompat.Style getStyle();
	abstract int getSmallIcon();
	abstract List<NotificationCompat.Action> getActions();
	abstract void refresh();	
	
	public int getEventCount() { return events.size(); }
	
	public Notification build() {
		NotificationCompat.Builder b = createBuilder();
		
		return b.build();
	}
	
	@SuppressWarnings("deprecation")
	protected NotificationCompat.Builder createBuilder() {
		NotificationCompat.Builder b = new NotificationCompat.Builder(context);
		b.setContentTitle(getTitle());
		b.setContentText(getText());
		b.setSmallIcon(getSmallIcon());
		b.setLargeIcon(loadLargeIcon());		
		b.setStyle(getStyle());		
		b.setAutoCancel(true);
		b.setOngoing(false);
		b.setColor(context.getResources().getColor(R.color.vippie_violet));
		
		b.setContentIntent(getContentIntent());
		
		List<NotificationCompat.Action> actions = getActions();
		if(actions != null)
			for (NotificationCompat.Action action : actions)
				b.addAction(action);
		
		return b;
	}
	
	protected Bitmap loadLargeIcon() {
		Bitmap result = null;
		
		// A large icon appears only when all events come from a single number and type; otherwise
		// the result is null.
		if(notifiedKeys.size() == 1) {
			// load large icon
			Uri avatarUri = null;
			String key = null;
			String displayName = "";
			
			key = notifiedKeys.iterator().next().first;
			
			// A cache hit skips the contact lookup and passes an empty display name. On a miss,
			// the first event is looked up; it exists because events and keys are always added
			// together.
			if(key.equals(cachedAvatar.first)) {
				// avatar is cached
				avatarUri = cachedAvatar.second;
				displayName = "";
			} else {
				// try find contact for event
				Contact contact = contacts.findContactForEvent(getEvents().get(0), false);
				
				// .. and get its image
				if(contact != null) {
					displayName = contact.name;
					
					if(TextUtils.isEmpty(contact.getAvatar()))
						avatarUri = null;
					else {
						avatarUri = Uri.parse(contact.getAvatar());
						// Only found avatars are cached, so a contact without one is looked up on
						// every build.
						cachedAvatar = new Pair<String, Uri>(key, avatarUri);
					}
				}
			}
			
			// Without an avatar URI the loader still gets the display name.
			if(avatarUri != null)
				result = AppImageLoader.getInstance().getAvatarBitmap(
						avatarUri.toString(), context, displayName, false);
			else 
				result = AppImageLoader.getInstance().getAvatarBitmap(
						null, context, displayName, false);
		}
		
		return result;
	}
	
	/**
	 * Fallback order: contact name, then thread name, then the event's own display name.
	 */
	protected final String getContactName(EventData event) {
		Contact contact = contacts.findContactForEvent(event, false);
		 
		if(contact != null)
			return contact.name;
		else if(event.thread != null)
			return event.thread.name;
		
		return event.displayName;
	}

	public void clear() {
		notifiedKeys.clear();
		events.clear();
	}
	
	void addEvent(EventData event) {
		Policy policy = policies.loadPolicy(event.number, Policy.typeMap.get(event.getType()));		
		
		// Events suppressed by policy are not counted, so the service's alert and badge ignore
		// them too.
		if(policy.shouldShowNotifications()) {
			events.add(event);		
			// Repeat events from one source add one key but separate list entries.
			notifiedKeys.add(new Pair<>(event.number, event.getType()));
		}
	}
	
	/**
	 * Returns the internal list itself, so callers' changes affect this builder.
	 */
	public List<EventData> getEvents() {
		return events;
	}
	
	/**
	 * Returns the internal set itself, not a copy.
	 */
	public Set<Pair<String, Integer>> getPairs() {
		return notifiedKeys;
	}	
}
