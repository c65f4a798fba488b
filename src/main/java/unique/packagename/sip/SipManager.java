package unique.packagename.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvatra.log.Logger;
import com.jalvatra.sip.BaseMessagesManager;
import com.jalvatra.sip.PresenceManager;
import com.jalvatra.sip.PresencePublisher;
import com.jalvatra.sip.SipCallListener;
import com.jalvatra.sip.SipClient;
import com.jalvatra.sip.SipEngine;
import com.jalvatra.sip.SipException;
import com.jalvatra.sip.SipSession;
import com.jalvatra.sip.SipUri;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import unique.packagename.VippieApplication;
import unique.packagename.events.service.EventsService;
import unique.packagename.service.CreateAccountTask;
import unique.packagename.service.RegisterTask;
import unique.packagename.service.ServiceDispatcher;
import unique.packagename.service.ServiceTask;
import unique.packagename.service.SipService;
import unique.packagename.features.presence.WebPresenceManager;
import unique.packagename.service.pjsip.PJSIPManager;

/**
 * The app's SIP engine: drives SipService through the ServiceDispatcher and tells its listeners
 * the registration state that PjsipEventHandler broadcasts (REGSTATE_CHANGED).
 */
public final class SipManager implements SipEngine {

	private static SipManager instance;

	private final CopyOnWriteArraySet<SipCallListener> listeners = new CopyOnWriteArraySet<SipCallListener>();
	private final SipMessagesManager messages = new SipMessagesManager();
	private final SipPresence presence = new SipPresence();
	/** The web side of presence (own status, buddies' statuses, last active), from open to close. */
	private WebPresenceManager webPresence;
	private volatile int regCode;
	private volatile boolean registering;
	private boolean open;
	private final VoiceMessageNotifier voiceMessageNotifier = new VoiceMessageNotifier();

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("betlic.fortis.yungo.REGSTATE_CHANGED".equals(intent.getAction())) {
				onRegistrationState(intent.getIntExtra("EXTRA_REGSTATE", 0));
			} else if ("betlic.fortis.yungo.SIP_PRESENCE".equals(intent.getAction())) {
				presence.onPresence(intent);
			}
		}
	};

	private SipManager() {
	}

	public static synchronized SipManager getInstance() {
		if (instance == null) {
			instance = new SipManager();
		}
		return instance;
	}

	/** The running SipService, or null while it is not bound. */
	public static SipService getService() {
		ServiceDispatcher dispatcher = ServiceDispatcher.getInstance();
		return dispatcher == null ? null : dispatcher.getService();
	}

	/** Starts the service (which creates and registers the account) and follows its state. */
	@Override
	public synchronized void open(boolean networkAvailable) throws SipException {
		if (ServiceDispatcher.getInstance() == null) {
			throw new SipException("no service dispatcher");
		}
		if (!open) {
			IntentFilter filter = new IntentFilter("betlic.fortis.yungo.REGSTATE_CHANGED");
			filter.addAction("betlic.fortis.yungo.SIP_PRESENCE");
			VippieApplication.getAppContext().registerReceiver(stateReceiver, filter);
			VippieApplication.getAppContext().registerReceiver(voiceMessageNotifier.receiver, new IntentFilter("betlic.fortis.yungo.MWI"));
			open = true;
			webPresence = new WebPresenceManager(VippieApplication.getAppContext());
			webPresence.onLogin();
			ServiceDispatcher.getInstance().start();
			for (SipCallListener l : listeners) {
				l.onStarted();
			}
		}
	}

	@Override
	public synchronized void close() {
		if (open) {
			open = false;
			try {
				VippieApplication.getAppContext().unregisterReceiver(stateReceiver);
				VippieApplication.getAppContext().unregisterReceiver(voiceMessageNotifier.receiver);
			} catch (IllegalArgumentException e) {
				Logger.warn();
			}
			ServiceDispatcher.getInstance().stop();
			webPresence.onLogout();
			webPresence = null;
			regCode = 0;
			registering = false;
			for (SipCallListener l : listeners) {
				l.onStopped();
				l.onShutdown();
			}
		}
	}

	@Override
	public void register() throws SipException {
		if (!open) {
			throw new SipException("SIP engine not open");
		}
		registering = true;
		for (SipCallListener l : listeners) {
			l.onRegistering();
			l.onRegistrationStarted();
		}
		ServiceDispatcher.getInstance().post(new ServiceTask() {
			@Override
			public void execute(SipService service) {
				if (PJSIPManager.hasAccount()) {
					new RegisterTask(service).run();
				} else {
					new CreateAccountTask(service).run();
				}
			}
		});
	}

	@Override
	public void unregister() throws SipException {
		if (!open) {
			throw new SipException("SIP engine not open");
		}
		ServiceDispatcher.getInstance().post(new ServiceTask() {
			@Override
			public void execute(SipService service) {
				PJSIPManager.unregister();
			}
		});
	}

	/**
	 * Sent (message 5) once a registration has settled, after the app dropped its own pending
	 * retries: the engine drops its registering state too, and the account stays as the server
	 * has it. The plain unregister is unregister (message 3).
	 */
	@Override
	public void unregisterAccount() {
		registering = false;
	}

	/** Pending messages are the events service's dirty rows: flushing starts that service. */
	@Override
	public SipSession getSession() {
		return new SipSession() {
			@Override
			public void flushPending() {
				EventsService.start(VippieApplication.getAppContext());
			}
		};
	}

	/** The account settings changed: the service re-creates the account and registers it. */
	@Override
	public void startMonitoring() {
		ServiceDispatcher dispatcher = ServiceDispatcher.getInstance();
		if (open && dispatcher != null) {
			dispatcher.post(new ServiceTask() {
				@Override
				public void execute(SipService service) {
					new CreateAccountTask(service).run();
				}
			});
		}
	}

	/** Makes sure the service is started. */
	@Override
	public void prepare() {
		ServiceDispatcher dispatcher = ServiceDispatcher.getInstance();
		if (dispatcher != null) {
			dispatcher.start();
		}
	}

	@Override
	public boolean isHandlerReady() {
		return getService() != null && PJSIPManager.isInitialized();
	}

	final void onRegistrationState(int code) {
		int last = regCode;
		regCode = code;
		registering = false;
		new StringBuilder("SipManager registration state: ").append(code).append(" was: ").append(last);
		Logger.debug();
		if (webPresence != null) {
			webPresence.onRegistrationStatusChanged(code, last);
		}
		for (SipCallListener l : listeners) {
			l.onRegistrationState(code, 0);
			l.onRegistrationStateChanged(code, last);
			if (code == 200) {
				l.onRegistered();
				l.onRegistrationSucceeded();
			} else if (code == 0) {
				l.onUnregistered();
			} else {
				l.onRegistrationFailed();
				l.onRegistrationFailed(code, last);
			}
		}
	}

	@Override
	public boolean isRegistered() {
		return regCode == 200;
	}

	@Override
	public boolean isRegistering() {
		return registering;
	}

	@Override
	public void addListener(SipCallListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(SipCallListener listener) {
		listeners.remove(listener);
	}

	@Override
	public BaseMessagesManager getSettings() {
		return messages;
	}

	@Override
	public BaseMessagesManager getInfoDispatcher() {
		return messages;
	}

	@Override
	public PresencePublisher getPresencePublisher() {
		return webPresence;
	}

	@Override
	public PresenceManager getPresenceManager() {
		return presence;
	}

	@Override
	public SipClient getSipClient() {
		return presence;
	}

	/**
	 * Buddy presence from the SIP_PRESENCE broadcasts, cached by user. Registering a receiver
	 * subscribes to the buddy through SipService and hands the receiver that buddy's broadcasts.
	 */
	static final class SipPresence implements PresenceManager, SipClient {
		private final Map<String, PresenceInfo> cache = new HashMap<String, PresenceInfo>();
		/** Receivers registered on the context while the engine was closed. */
		private final CopyOnWriteArraySet<BroadcastReceiver> direct = new CopyOnWriteArraySet<BroadcastReceiver>();

		synchronized void onPresence(Intent intent) {
			SipUri uri = SipUri.parse(intent.getStringExtra("EXTRA_URI"));
			cache.put(uri.user, new PresenceInfo(uri, intent.getIntExtra("EXTRA_STATUS", 0),
					intent.getStringExtra("EXTRA_STATUS_INFO"), System.currentTimeMillis()));
		}

		@Override
		public synchronized PresenceInfo getPresenceInfo(SipUri uri, long contactId) {
			PresenceInfo info = uri == null ? null : cache.get(uri.user);
			return info != null ? info : new PresenceInfo();
		}

		@Override
		public PresenceInfo getPresence(SipUri uri, long contactId) {
			return getPresenceInfo(uri, contactId);
		}

		/**
		 * The receivers read the buddy's status as the web presence broadcasts it after a SIP
		 * notification (onPresenceChanged:user), so they are handed to it while the engine is open.
		 */
		@Override
		public void registerPresenceReceiver(Context context, final SipUri uri, long contactId, BroadcastReceiver receiver) {
			WebPresenceManager web = getInstance().webPresence;
			if (web != null) {
				web.registerPresenceChangedReceiver(context, uri, System.currentTimeMillis(), receiver);
				return;
			}
			context.registerReceiver(receiver, new IntentFilter("onPresenceChanged:" + uri.user));
			direct.add(receiver);
			setSubscribed(uri, true);
		}

		@Override
		public void unregisterPresenceReceiver(Context context, SipUri uri, BroadcastReceiver receiver) {
			boolean wasDirect = direct.remove(receiver);
			WebPresenceManager web = getInstance().webPresence;
			if (web != null && !wasDirect) {
				web.unregisterPresenceChangedReceiver(context, uri, receiver);
				return;
			}
			context.unregisterReceiver(receiver);
			setSubscribed(uri, false);
		}

		@Override
		public void subscribe(Context context, SipUri uri, long contactId, BroadcastReceiver receiver) {
			registerPresenceReceiver(context, uri, contactId, receiver);
		}

		@Override
		public void subscribe(SipUri uri, long contactId) {
			setSubscribed(uri, true);
		}

		@Override
		public void unsubscribe(Context context, SipUri uri, BroadcastReceiver receiver) {
			unregisterPresenceReceiver(context, uri, receiver);
		}

		@Override
		public void subscribePresence(Context context, SipUri uri, long contactId, BroadcastReceiver receiver) {
			registerPresenceReceiver(context, uri, contactId, receiver);
		}

		@Override
		public void unsubscribePresence(Context context, SipUri uri, BroadcastReceiver receiver) {
			unregisterPresenceReceiver(context, uri, receiver);
		}

		private static void setSubscribed(final SipUri uri, final boolean subscribe) {
			ServiceDispatcher dispatcher = ServiceDispatcher.getInstance();
			if (dispatcher != null) {
				dispatcher.post(new ServiceTask() {
					@Override
					public void execute(SipService service) {
						SipService.getRegistrationState(uri, subscribe);
					}
				});
			}
		}
	}
}
