package unique.packagename.notification;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.Vibrator;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;
import unique.packagename.events.CallsContract;
import unique.packagename.events.EventsQuery;
import unique.packagename.events.GroupChatContract;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.VoicemailsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.entry.CallLogEntryType;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.MessageThreadEntry;
import unique.packagename.events.entry.VoicemailEntryHandler;
import unique.packagename.events.factory.EventFactories;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.PolicyDao;

/**
 * Watches the message, call, voicemail and group chat providers and rebuilds notifications, counts
 * and the launcher badge from rows marked new.
 */
public class NotificationService extends Service {
	static final String TAG = NotificationService.class.getSimpleName();
	
	/**
	 * LinkedHashMap keeps insertion order, so entries lists the handlers in key order 1, 2, 3.
	 */
	static final LinkedHashMap<Integer, EventEntry> eventFactories = new LinkedHashMap<Integer, EventEntry>();	
	static final List<EventEntry> entries;
	
	static {
		eventFactories.put(1, new CallLogEntryType());
		eventFactories.put(2, new VoicemailEntryHandler());
		eventFactories.put(3, new MessageThreadEntry());
		
		entries = new ArrayList<>(eventFactories.values());
	}
	
	SyncCompletionHandler handler;
	private UriChangeObserver observer;
	
	private NotificationManager notificationManager;
	MessageNotification messageNotifier;
	MissedCallNotification missedCallNotifier;
	
	/**
	 *  Rebuilds notifications from new events, broadcasts the counts,
	 *  plays an alert when new messages arrived and updates the launcher badge
	 */
	static void updateNotifications(NotificationService service) {
		// Only rows with new > 0 are read; columns 6 and 7 are the type and subtype used to pick a
		// factory.
		Cursor cursor = service.getContentResolver()
				.query(EventsQuery.URI, EventsQuery.PROJECTION, "new > 0", null, null);
		// Taken before clearing, so that comparing with countAfter shows whether new messages
		// arrived since the last rebuild.
		int countBefore = service.messageNotifier.getEventCount();
		service.messageNotifier.clear();
		service.missedCallNotifier.clear();
		
		if(cursor != null) {
			while(cursor.moveToNext()) {
				// Rows with no matching factory are logged and skipped.
				IEventFactory factory = EventFactories.getFactory(cursor.getInt(6), cursor.getInt(7));
				if(factory == null) {
					Log.w(TAG, "Cannot found factory for type:" + cursor.getInt(6) + " and subtype:" + cursor.getInt(7));
					continue;
				}
				EventData event = new EventData(cursor);
				// Type 1 rows add a missed call only for direction 2; all type 1 rows stop here
				// and never reach the message check.
				if(1 == event.getType()) {
					if(2 == event.direction)
						service.missedCallNotifier.addEvent(factory.newEventFromCursor(cursor));
					continue;
				}
				// Messages count only for type 3 with direction 1.
				if(3 == event.getType() && 1 == event.direction)
					service.messageNotifier.addEvent(factory.newEventFromCursor(cursor));
			}
			cursor.close();
		}
		
		int countAfter = service.messageNotifier.getEventCount();
		// Both notifiers are refreshed only after the cursor has been fully read.
		service.missedCallNotifier.refresh();
		service.messageNotifier.refresh();
		
		// Missed calls and messages are broadcast as separate actions, each with its own count.
		Intent callsIntent = new Intent("betlic.fortis.yungo.notification.missCall_and_voicemails");
		callsIntent.putExtra("count", service.missedCallNotifier.getEventCount());
		service.sendBroadcast(callsIntent);
		Intent messagesIntent = new Intent("betlic.fortis.yungo.notification.message");
		messagesIntent.putExtra("count", service.messageNotifier.eventCount);
		service.sendBroadcast(messagesIntent);
		
		// An alert plays only when the message count grew; a rebuild with the same or fewer events
		// stays silent.
		if(countAfter > countBefore) {
			Set<Pair<String, Integer>> sources = new HashSet<>(service.messageNotifier.getPairs());
			// With several senders the global sound for the last event's type plays, unless that
			// event's number is muted.
			if(sources.size() > 1) {
				if(service.messageNotifier.getEventCount() > 0) {
					List<EventData> events = service.messageNotifier.getEvents();
					EventData last = events.get(events.size() - 1);
					if(!new PolicyDao().loadPolicy(last.number, Policy.typeMap.get(last.getType())).isMuted())
						service.notifyForType(last.getType());
				} else {
					service.notifyForType(sources.iterator().next().second);
				}
			} else {
				// At least one source exists here: countAfter > 0, and each added event also adds
				// a source pair.
				Pair<String, Integer> source = sources.iterator().next();
				PolicyDao pd = new PolicyDao();
				Policy policy = pd.loadPolicy(source.first, Policy.typeMap.get(source.second));
				if(!policy.isMuted()) {
					Uri notificationUri;
					// A per-contact ringtone is used only when custom settings are on; otherwise
					// both sound and vibration come from the global policy of the same type.
					if(policy.enableCustomNotification) {
						notificationUri = Policy.parseUri(policy.messageRingtone);
					} else {
						policy = pd.loadPolicy("settings_global", policy.type);
						notificationUri = Policy.parseUri(policy.messageRingtone);
					}
					vibrate(service, policy);
					service.getRingtone(notificationUri).play();
				}
			}
		}
		
		// The badge shows missed calls plus messages; devices without badge support throw, and
		// that is caught here.
		try {
			ShortcutBadger.applyCountOrThrow(service,
					service.missedCallNotifier.getEventCount() + service.messageNotifier.getEventCount());
		} catch (ShortcutBadgeException e) {
			new StringBuilder("Cannot show native badges on this device: ").append(e.getMessage());
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Provider queries and rebuilds run on this background thread, not the main thread.
		final HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);		
		thread.start();		
		handler = new SyncCompletionHandler(this, thread.getLooper());
		
		observer = new UriChangeObserver(this, handler);
		
		// The same observer watches every provider, with descendant URIs included.
		getContentResolver().registerContentObserver(MessagesContract.messagesUri, true, observer);        	
		getContentResolver().registerContentObserver(CallsContract.callsUri, true, observer);        	
		getContentResolver().registerContentObserver(VoicemailsContract.voicemailsUri, true, observer);
		getContentResolver().registerContentObserver(CallsContract.callWithVoicemailsUri, true, observer);
		getContentResolver().registerContentObserver(GroupChatContract.groupChatUri, true, observer);
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		messageNotifier = new MessageNotification(this, notificationManager);
		missedCallNotifier = new MissedCallNotification(this, notificationManager);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		getContentResolver().unregisterContentObserver(observer);
		// Drops any pending delayed update so it does not run after the service is gone.
		handler.removeMessages(1);
		handler.getLooper().quit();
		handler = null;
	}
	
	@Override
	public IBinder onBind(Intent intent) { return null; }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		if(intent != null && (!TextUtils.isEmpty(intent.getAction()))) {
			switch (intent.getAction()) {
			case "betlic.fortis.yungo.notification.fire":
				// wipe out delayed command
				handler.removeMessages(1);
				// Repeated fire requests cancel and re-post the same message, so a burst within
				// 500 ms produces one delayed update.
				handler.sendEmptyMessageDelayed(1, 500);
				break;								
			}
		}				
		// Intents without the fire action change nothing here.
		return super.onStartCommand(intent, flags, startId);
	}

	/* Public static facade */
    
    /**
     *  Starts service without taking any action
     */
    public static void start(Context context) {    	
    	// Without an action, onStartCommand schedules no update.
    	Intent intent = new Intent(context, NotificationService.class);
    	context.startService(intent);
    }
    
    /**
     *  Starts service with full cycle
     */
    public static void fire(Context context) {    	
    	Intent intent = new Intent(context, NotificationService.class);
    	intent.setAction("betlic.fortis.yungo.notification.fire");
    	context.startService(intent);
    }
    
    /**
     *  Plays the global notification sound and vibration for type
     */
    private void notifyForType(int type) {
    	PolicyDao pd = new PolicyDao();
    	Policy defaultPolicy = pd.loadPolicy(
    			"settings_global", Policy.typeMap.get(type));
    	final Uri notificationUri = Policy.parseUri(defaultPolicy.messageRingtone);
    	vibrate(this, defaultPolicy);
    	Ringtone ringtone = getRingtone(notificationUri);
    	ringtone.play();    		
    }

    static void vibrate(Context context, Policy policy) {
    	long[] pattern = policy.messageVibrateType.getVibrationTime();
    	Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Silent ringer mode suppresses vibration; vibrate and normal modes both allow it.
		boolean vibrate = am.getRingerMode() == AudioManager.RINGER_MODE_SILENT ? false : true;
    	if(v != null && vibrate) {    			
			// A repeat index of -1 plays the pattern once.
			v.vibrate(pattern, -1);
		}
    }
    
    private Ringtone getRingtone(Uri notificationUri) {
    	Ringtone res = RingtoneManager.getRingtone(this, notificationUri);
        
        // Falls back to the default notification sound when the URI resolves to no ringtone.
        if(res == null)
        	res = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    	
        return res;
    }
    
}
