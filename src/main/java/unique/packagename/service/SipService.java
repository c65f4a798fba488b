/*
 * Runs the SIP engine as a long-lived Android service. onCreate shows the foreground notification,
 * installs an uncaught-exception logger, and builds SipServiceHandler and the binder on a
 * dedicated SipServiceThread looper. onStartCommand either shows a notification described by the
 * intent or queues a start; scheduleStart, scheduleDelayedInit and requestDeinit arbitrate
 * messages 1, 2 and 3 on that handler, and restartPending lets deinit replay a start that arrived
 * while a delayed init was queued. init and deinit pair up around the Wi-Fi locks, DeinitReceiver
 * and PJSIPManager, and the static methods wrap single PJSIPManager calls, mostly logging
 * SipServiceException.
 */
package unique.packagename.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;
import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.EventData;
import unique.packagename.service.pjsip.PJSIPManager;
import unique.packagename.service.pjsip.SipServiceException;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.util.NotificationHelper;

/**
 * Android service responsible for running sip engine.
 */

public class SipService extends Service {

    /**
     * The action DeinitReceiver listens for once init registers it; createDeinitIntent builds an
     * intent with this action.
     */
    static final String deinitAction = SipService.class.getName() + ".SERVICE_DEINIT";
    /**
     * Intents with this action are turned into a notification by handleNotificationIntent and do
     * not schedule an engine start.
     */
    private static final String showNotificationAction = SipService.class.getName() + ".SHOW_NOTIFICATION";

    /**
     * Created once in onCreate and quit in onDestroy; its looper runs every message and task sent
     * to engineHandler.
     */
    private HandlerThread handlerThread = null;
    /**
     * Null until onCreate; publishPresence, subscribe and broadcastAction post onto it, so they
     * need onCreate to have run.
     */
    public SipServiceHandler engineHandler;
    private IBinder binder;
    private NotificationHelper notificationHelper;

    /**
     * Brings the engine up when PJSIPManager reports it uninitialized, otherwise only makes sure
     * an account exists; each path ends with a status broadcast sent later from the engine thread.
     */
    final void init() {
        // Runs on both paths, before the initialized check.
        PJSIPManager.setService(this);
        try {
            if (!isInitialized()) {
                Logger.verbose();
                acquireWifiLocks();
                // The null check keeps a repeated init from registering a second receiver; on
                // failure the field stays null, which also stops broadcastAction from sending.
                if (this.stateReceiver == null) {
                    try {
                        final IntentFilter filter = new IntentFilter();
                        filter.addAction(SipService.deinitAction);
                        this.stateReceiver = new DeinitReceiver(this);
                        registerReceiver(this.stateReceiver, filter);
                    } catch (Exception e) {
                        Logger.error();
                        this.stateReceiver = null;
                    }
                }
                // Order matters: prepare, then initialize with the application context, then
                // create the account. If one throws SipServiceException, the rest and the
                // SERVICE_INITED broadcast are skipped, while the Wi-Fi locks and receiver
                // acquired above stay in place.
                PJSIPManager.prepare();
                PJSIPManager.initialize(getApplicationContext());
                PJSIPManager.createAccount();
                Logger.info();
                broadcastAction("betlic.fortis.yungo.SERVICE_INITED");
            } else {
                if (!PJSIPManager.hasAccount()) {
                    PJSIPManager.createAccount();
                }
                Logger.warn();
                broadcastAction("betlic.fortis.yungo.SERVICE_ALREADY_INITED");
            }
        } catch (final SipServiceException e) {
            Logger.info(e);
        }
        Logger.verbose();
    }

    /**
     * The delay extra of 1000 rides along for the receiver; the caller still has to broadcast the
     * intent for it to reach the DeinitReceiver registered in init.
     */
    public static Intent createDeinitIntent() {
        final Intent i = new Intent(SipService.deinitAction);
        i.putExtra("delay", 1000);
        return i;
    }

    @Override
    public synchronized void onCreate() {
        new StringBuilder("SipService: onCreate pid: ").append(android.os.Process.myPid());
        Logger.info();

        super.onCreate();

        // setup foreground service notification
        this.notificationHelper = new NotificationHelper(SipService.this);
        // The notification opens TabsFragmentActivity and shows only the app name; onDestroy
        // removes it through the same helper's service.
        final String appName = SipService.this.getString(R.string.app_name);
        this.notificationHelper.show(R.drawable.icon, appName, "", null,
            TabsFragmentActivity.class, 0, null);

        // error handling
        final Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is handed to UncaughtExceptionLogger along with this
        // service rather than discarded.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger(this, defaultUEH));

        // create service thread
        if (this.handlerThread == null) {
            this.handlerThread = new HandlerThread("SipServiceThread", android.os.Process.THREAD_PRIORITY_DEFAULT);
            this.handlerThread.start();
        }

        // Built on the thread's looper, so its messages run on SipServiceThread, off the main
        // thread.
        this.engineHandler = new SipServiceHandler(this, this.handlerThread.getLooper());
        // onBind hands out this binder, which wraps the same handler.
        this.binder = new SipServiceBinder(this, this.engineHandler);
    }

    private synchronized void scheduleStart() {
        // drop a queued deinit request, then schedule immediate start
        if (this.engineHandler.hasMessages(3)) {
            Logger.debug();
            this.engineHandler.removeMessages(3);
        }

        // If a delayed init (message 2) is already queued, no immediate start is sent;
        // restartPending records the request, and deinit calls scheduleStart again when it finds
        // the flag set. Otherwise message 1 goes out at once.
        if (this.engineHandler.hasMessages(2)) {
            this.restartPending = true;
            Logger.debug();
        } else {
            this.engineHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Set by scheduleStart, cleared by scheduleDelayedInit, and consumed and cleared by deinit.
     */
    private boolean restartPending;

    /**
     * Queues message 2 after delay milliseconds unless one is already waiting, in which case the
     * new request is dropped; restartPending is cleared either way, so a start recorded earlier is
     * forgotten.
     */
    final synchronized void scheduleDelayedInit(final int delay) {
        Logger.debug();
        this.restartPending = false;
        if (!this.engineHandler.hasMessages(2)) {
            this.engineHandler.sendEmptyMessageDelayed(2, delay);
            Logger.debug();
        } else {
            Logger.error();
        }
    }

    /**
     * Queues message 3 only when no start (message 1) is waiting; since scheduleStart also removes
     * a queued message 3, a queued start beats deinit whichever came first.
     */
    final synchronized void requestDeinit() {
        Logger.debug();
        if (!this.engineHandler.hasMessages(1)) {
            this.engineHandler.sendEmptyMessage(3);
            Logger.debug();
        } else {
            Logger.debug();
        }
    }

    final synchronized boolean isInitialized() {
        return PJSIPManager.isInitialized();
    }

    /**
     * Tears down in order: deinit releases the engine, the foreground notification is removed,
     * then the thread quits, which drops any messages still queued.
     */
    @Override
    public void onDestroy() {
        Logger.verbose();

        deinit();

        // Remove the foreground notification
        this.notificationHelper.service.stopForeground(true);

        this.handlerThread.quit();
        this.handlerThread = null;

        super.onDestroy();

        Logger.verbose();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        new StringBuilder("SipService: onBind: ").append(intent);
        Logger.verbose();
        return this.binder;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        new StringBuilder("SipService: onUnbind: ").append(intent);
        Logger.verbose();
        return super.onUnbind(intent);
    }

    /**
     * Returns true for any intent carrying the show-notification action, even when building the
     * notification fails, so onStartCommand treats it as handled; a null intent or any other
     * action returns false.
     */
    private boolean handleNotificationIntent(final Intent actionIntent) {
        boolean result = false;
        if (actionIntent != null) {
            final String action = actionIntent.getAction();
            if (SipService.showNotificationAction.equals(action)) {
                try {
                    // Without an icon extra the app icon is used.
                    final int icon = actionIntent.getIntExtra("icon_res_id", R.drawable.icon);
                    final String text = actionIntent.getStringExtra("text");
                    final String title = actionIntent.getStringExtra("title");
                    final String tickerText = actionIntent.getStringExtra("ticker_text");
                    // The activity extra is a class name loaded by reflection; a missing or
                    // unknown name throws and is caught below, and no notification is shown. For
                    // example, a null name makes Class.forName throw NullPointerException.
                    final Class<?> contentActivity = (Class<?>) Class.forName(actionIntent.getStringExtra("activity"));
                    final int activityFlags = actionIntent.getIntExtra("activity_flags", 0);

                    final Bundle bundle = actionIntent.getBundleExtra("activity_extras");

                    this.notificationHelper.show(icon, title, text, tickerText, contentActivity, activityFlags, bundle);

                } catch (Throwable e) {
                    Logger.info("SipService show notification error: " + e, e);
                }
                result = true;
            }
        }

        return result;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        try {
            new StringBuilder("SipService: onStartCommand: ").append(intent);
            Logger.verbose();

            // START_STICKY lets the system restart the service with a null intent, which falls
            // through to scheduleStart.
            if (!handleNotificationIntent(intent)) {
                scheduleStart();
            }
        } catch (Exception e) {
            new StringBuilder("SipService: onStartCommand error: ").append(e);
            Logger.error();
        }
        return Service.START_STICKY;
    }

    final void deinit() {
        try {
            releaseWifiLocks();

            // Remove the foreground notification
            if (!VippieApplication.getInstance().isForegroundServiceEnabled()) {
                stopForeground(true);
            }

            Logger.debug();
            // Unregistering the receiver here also silences broadcastAction, whose runnables check
            // stateReceiver when they run.
            if (isInitialized()) {
                if (this.stateReceiver != null) {
                    try {
                        unregisterReceiver(this.stateReceiver);
                    } catch (Exception e) {
                        Logger.error();
                    }
                    this.stateReceiver = null;
                }

                Logger.verbose();
                try {
                    PJSIPManager.release();
                } catch (final SipServiceException e) {
                    Logger.info(e);
                }

                // Cloud service is switched off here only when the application reports it as not
                // enabled.
                if (!VippieApplication.getInstance().isCloudServiceEnabled()) {
                    VippieApplication.disableCloudService();
                }

                Logger.verbose();

                Logger.debug();
            } else {
                Logger.warn();
            }

            // check if restart is pending
            if (this.restartPending) {
                Logger.debug();
                this.restartPending = false;
                scheduleStart();
            }

        } catch (Exception e) {
            new StringBuilder("SipService: Error while deiniting:").append(e);
            Logger.error();
        }
    }

    /**
     * Non-null while the DeinitReceiver registered in init is held; broadcastAction uses it as its
     * on-switch.
     */
    BroadcastReceiver stateReceiver;

    /**
     * The broadcast is posted behind work already queued on the engine thread and is sent only if
     * stateReceiver is still set when it runs, so a status broadcast queued just before deinit can
     * be dropped.
     */
    private void broadcastAction(final String action) {
        this.engineHandler.post(new Runnable() {

            @Override
            public void run() {
                if (SipService.this.stateReceiver != null) {
                    final Intent intent = new Intent();
                    intent.setAction(action);
                    SipService.this.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Static, so the locks outlive a single service instance; null means not created, or released.
     */
    private static WifiManager.WifiLock wifiLock;
    private static WifiManager.WifiLock wifiHighPerfLock;

    /**
     * Creates and acquires each lock only when its field is null; a failure resets that field to
     * null so the next call retries. Both locks are tagged with the application class's simple
     * name.
     */
    final synchronized void acquireWifiLocks() {
        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (SipService.wifiLock == null) {
            try {
                Logger.debug();
                SipService.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
                    VippieApplication.class.getSimpleName());

                if (!SipService.wifiLock.isHeld()) {
                    SipService.wifiLock.acquire();
                    Logger.debug();
                }
            } catch (Exception e) {
                new StringBuilder("SipService Error acquiring WIFI_MODE_FULL wifi lock: ").append(e);
                Logger.error();
                SipService.wifiLock = null;
            }
        }

        if (SipService.wifiHighPerfLock == null) {
            try {
                Logger.debug();
                SipService.wifiHighPerfLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                    VippieApplication.class.getSimpleName());

                if (!SipService.wifiHighPerfLock.isHeld()) {
                    SipService.wifiHighPerfLock.acquire();
                    Logger.debug();
                }
            } catch (Exception e) {
                new StringBuilder("SipService Error acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock: ").append(e);
                Logger.error();
                SipService.wifiHighPerfLock = null;
            }
        }

    }

    /**
     * A field is set to null only after a held lock is released; a lock that exists but is not
     * held keeps its field, and a release failure is only logged.
     */
    private synchronized void releaseWifiLocks() {
        // WIFI_MODE_FULL
        if (SipService.wifiLock != null) {
            try {
                if (SipService.wifiLock.isHeld()) {
                    SipService.wifiLock.release();
                    SipService.wifiLock = null;
                    Logger.debug();
                }
            } catch (Exception e) {
                new StringBuilder("SipService Error releasing WIFI_MODE_FULL wifi lock: ").append(e);
                Logger.error();
            }
        }

        // WIFI_MODE_FULL_HIGH_PERF
        if (SipService.wifiHighPerfLock != null) {
            try {
                if (SipService.wifiHighPerfLock.isHeld()) {
                    SipService.wifiHighPerfLock.release();
                    SipService.wifiHighPerfLock = null;
                    Logger.debug();

                }
            } catch (Exception e) {
                new StringBuilder("SipService Error releasing WIFI_MODE_FULL_HIGH_PREF wifi lock: ").append(e);
                Logger.error();
            }
        }
    }

    /**
     * answer is passed to PJSIPManager.answer for callId; like most wrappers below, a
     * SipServiceException is logged and dropped.
     */
    public static void setOption(final int callId, final boolean answer) {
        try {
            PJSIPManager.answer(callId, answer);
        } catch (final SipServiceException e) {
            Logger.info(e);
        }
    }

    /**
     * Returns makeCall's result, or -1 when it throws SipServiceException.
     */
    public static int placeCall(final SipUri uri, final boolean pbx) {
        try {
            return PJSIPManager.makeCall(uri, pbx);
        } catch (final SipServiceException e) {
            Logger.info(e);
            return -1;
        }
    }

    /**
     * Same contract as placeCall, but goes through makeParkingCall and also passes pushSound.
     */
    public static int placeCallWithHeader(final SipUri uri, final boolean pbx, final String pushSound) {
        try {
            return PJSIPManager.makeParkingCall(uri, pbx, pushSound);
        } catch (final SipServiceException e) {
            Logger.info(e);
            return -1;
        }
    }

    /**
     * Passes callId to PJSIPManager.reject.
     */
    public static void setAudioDevice(final int callId) {
        try {
            PJSIPManager.reject(callId);
        } catch (final SipServiceException e) {
            Logger.info(e);
        }
    }

    public static void hangUp(final int callId) {
        try {
            PJSIPManager.hangup(callId);
        } catch (final SipServiceException e) {
            Logger.info(e);
        }
    }

    /**
     * startEngine calls PJSIPManager.unregister and stopEngine calls onNetworkChanged; neither
     * catches anything.
     */
    public static void startEngine() {
        PJSIPManager.unregister();
    }

    public static void stopEngine() {
        PJSIPManager.onNetworkChanged();
    }

    /**
     * Returns PJSIPManager.getAccountId directly.
     */
    public static int getStatus() {
        return PJSIPManager.getAccountId();
    }

    /**
     * Returns true only when sendInfo completes without a SipServiceException.
     */
    public static boolean sendMessage(final String mimeType, final SipUri uri,
                                      final String message, final String signature) {

        boolean result = false;
        try {
            PJSIPManager.sendInfo(mimeType, uri, message, signature);
            result = true;
        } catch (SipServiceException e) {
            Logger.info(e);
        }

        return result;
    }

    /**
     * Returns PJSIPManager.sendMessage's result; nothing is caught here.
     */
    public static int reportEvent(final EventData event) {
        return PJSIPManager.sendMessage(event);
    }

    /**
     * The boolean is passed to PJSIPManager.setHold for callId.
     */
    public static void setMuted(final int callId, final boolean hold) {
        try {
            PJSIPManager.setHold(callId, hold);
        } catch (final SipServiceException e) {
            Logger.info(e);
        }
    }

    /**
     * Calls PJSIPManager.reInvite for callId.
     */
    public static void setHold(final int callId) {
        try {
            PJSIPManager.reInvite(callId);
        } catch (final SipServiceException e) {
            Logger.info(e);
        }
    }

    public static void transferCall(final int callId, final SipUri sipUri) {
        try {
            PJSIPManager.transfer(callId, sipUri);
        } catch (final SipServiceException e) {
            Logger.info(e);
        }
    }

    /**
     * Posted so PJSIPManager.publishPresence runs on the engine thread after anything already
     * queued there.
     */
    public final void publishPresence(final int online, final String status) {
        this.engineHandler.post(new PublishPresenceTask(this, online, status));
    }

    /**
     * Subscribing to the presence list is posted to the engine thread, like publishing.
     */
    public final void subscribe(final String listUri) {
        this.engineHandler.post(new SubscribePresenceListTask(this, listUri));
    }

    /**
     * getRegistrationState and getStatusCode return the results of subscribePresence(buddyUri,
     * enable) and unsubscribePresenceList(status) directly.
     */
    public static int getRegistrationState(final SipUri buddyUri, final boolean enable) {
        return PJSIPManager.subscribePresence(buddyUri, enable);
    }

    public static int getStatusCode(final String status) {
        return PJSIPManager.unsubscribePresenceList(status);
    }
}
