/*
 * Process-wide Android Application that, in onCreate, loads native libraries and sets up image
 * caching, analytics, the database, a session handler, the service dispatcher and the contact
 * source, then acts as a static hub for settings, connectivity checks, contact names and SIP
 * registration. Registration requests go through messages posted to the session handler
 * (registerNow, scheduleRegister, sendRegisterMessage), or through RegistrationScheduler when no
 * connection is available; registerIfPossible acts only while appRunning is set. The combined
 * foreground state comes from baseForegroundState and screenOn, and each change to foreground
 * calls startMonitoring. logout and onTerminate undo the setup: they unregister the connection
 * receiver and close SIP. Most static methods use appContext and sessionHandler, so they rely on
 * the constructor and onCreate having run.
 */
package unique.packagename;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import betlic.fortis.yungo.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.jalvatra.account.AccountSettings;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactActions;
import com.jalvatra.jni.NativeLibrariesLoader;
import com.jalvatra.logging.AndroidLogger;
import com.jalvatra.logging.Logger;
import com.jalvatra.sip.SipConfig;
import com.jalvatra.sip.SipEngine;
import com.jalvatra.sip.SipException;
import com.jalvatra.sip.SipUri;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unique.packagename.contacts.BaseContactProvider;
import unique.packagename.contacts.ContactLookup;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.db.EventsDatabaseHelper;
import unique.packagename.features.FeatureRegistry;
import unique.packagename.features.Features;
import unique.packagename.features.geolocation.GeolocationReceiver;
import unique.packagename.features.profile.UserProfileManager;
import unique.packagename.registration.signup.flow.SignUpByNumberHandler;
import unique.packagename.service.CpuWakeLock;
import unique.packagename.service.DefaultServiceDispatcher;
import unique.packagename.service.ServiceDispatcher;
import unique.packagename.service.cloud.PushRegistrar;
import unique.packagename.settings.AppSettings;
import unique.packagename.settings.Setting;
import unique.packagename.settings.preference.AutoDownloadPreference;
import unique.packagename.settings.SettingsManagerImpl;
import unique.packagename.settings.SettingsManager;
import unique.packagename.sip.SipManager;
import unique.packagename.startup.StartupTask;
import unique.packagename.util.DefaultUrlResolver;
import unique.packagename.util.RegistrationScheduler;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils;
import unique.packagename.util.UrlResolver;
import unique.packagename.util.imageloader.AppImageLoader;

public class VippieApplication extends Application {
    /**
     * Set only in onCreate; until then getAnalyticsTracker throws.
     */
    private static Tracker analyticsTracker;

    /**
     * Guards initServices so its body runs once per process, however often it is called.
     */
    private static boolean initStarted;
    /**
     * Set after initServices and StorageUtils.initStorage have finished in onCreate.
     */
    static boolean initialized;

    /**
     * Cleared by ACTION_SCREEN_OFF and set by ACTION_USER_PRESENT or by
     * setForegroundScheduled(true). Volatile because the screen receiver writes it on the executor
     * thread.
     */
    static volatile boolean screenOn;

    /**
     * The app's own foreground flag, before the screen state is taken into account;
     * updateForeground ANDs it with screenOn, while isForeground returns it alone.
     */
    static volatile boolean baseForegroundState;

    /**
     * Last combined value seen by updateForeground; onForegroundChanged runs only when a new value
     * differs from it.
     */
    private static boolean foregroundState;

    private static SettingsHolder settingsHolder;

    private static AssetManager assets;

    private static UrlResolver storage;

    private static boolean appRunning;

    private static String cachedPackageName;

    /**
     * A single worker thread, so screen events are handled one at a time, in arrival order, off
     * the main thread; onTerminate shuts it down.
     */
    static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Created once in initServices; cancelScheduledRegistration and scheduleRegistration do
     * nothing while it is null.
     */
    static RegistrationScheduler registrar;
    /**
     * Created in onCreate. startMonitoring, resumeSession, sendRegisterMessage, registerNow and
     * scheduleRegister use it without a null check, so they must not run before onCreate.
     */
    static HandlerHolder sessionHandler;

    static int invalidRegAttempts = 0;

    private static String placeholderNumber = "number!@#";

    private static boolean pendingFlag = false;

    static CpuWakeLock sipServiceHolder;

    /**
     * Non-null only while registered, because a failed register and every unregister reset it. The
     * register and unregister methods use it as their guard, so at most one receiver is
     * registered.
     */
    private static ConnectivityReceiver connectionReceiver;

    /**
     * Android builds the Application before the app's other components, so setting appContext here
     * makes it available to every static method, even before onCreate. The logger is installed
     * first so that later log calls have a target.
     */
    public VippieApplication() {
        Logger.setLogger(new AndroidLogger());
        appContext = this;
    }

    static Context appContext;

    /**
     * Screen broadcasts arrive on the main thread and the work moves to the executor.
     * startMonitoring also registers ACTION_SCREEN_ON, but only SCREEN_OFF and USER_PRESENT change
     * screenOn, so the screen counts as on only once the user has unlocked it.
     */
    private static BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // After onTerminate has called shutdownNow, execute throws RejectedExecutionException,
            // and the empty catch drops that event.
            try {
                executor.execute(new Runnable() {

                    public void run() {
                        String action = intent.getAction();
                        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                            screenOn = false;
                            VippieApplication.updateForeground();
                        }
                        if (Intent.ACTION_USER_PRESENT.equals(action)) {
                            screenOn = true;
                            VippieApplication.updateForeground();
                        }
                    }
                });
            } catch (Exception ex) {
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run before any class from a secondary dex file loads, which is why it sits in
        // attachBaseContext, ahead of onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NativeLibrariesLoader.loadLibraries(appContext);

        new StartupTask(this).execute();

        Logger.info();
        // Creates the registration scheduler, the wake-lock holder, the image loader and the
        // default EventBus; calls after the first do nothing.
        initServices();
        StorageUtils.initStorage(this);
        Logger.info();
        initialized = true;

        GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
        ga.setLocalDispatchPeriod(1800); // 30 min
        analyticsTracker = ga.newTracker(getString(R.string.ga_trackingId));
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.enableAutoActivityTracking(true);

        VippieDatabase.open(this);
        // Must exist before any registration or foreground method posts to it; see the
        // sessionHandler field.
        sessionHandler = new HandlerHolder();
        DefaultServiceDispatcher dispatcher = new DefaultServiceDispatcher(getApplicationContext());
        // Installed as the shared dispatcher that logout later stops through
        // ServiceDispatcher.getInstance().
        ServiceDispatcher.setInstance(dispatcher);
        // The shared lookup that getContactName queries.
        ContactSourceHolder.contactSource = new ContactLookup(getApplicationContext());
    }

    public static Tracker getAnalyticsTracker() {
        if (analyticsTracker == null) {
            throw new NullPointerException("Analytics tracker is null, analytics seems not enabled here");
        }
        return analyticsTracker;
    }

    /**
     * The synchronized method and the initStarted check together make the setup run once, even if
     * two threads call it at the same time. The null checks keep instances that already exist.
     */
    private static synchronized void initServices() {
        if (!initStarted) {
            initStarted = true;
            if (VippieApplication.registrar == null) {
                VippieApplication.registrar = new RegistrationScheduler(appContext);
                VippieApplication.registrar.setListener(new RegisterRequestListener());
            }
            if (VippieApplication.sipServiceHolder == null) {
                VippieApplication.sipServiceHolder = new CpuWakeLock(appContext);
            }
            initImageLoader(appContext);
            org.greenrobot.eventbus.EventBusBuilder busBuilder = org.greenrobot.eventbus.EventBus.builder();
            busBuilder.logNoSubscriberMessages(false);
            // EventBus refuses to install a second default instance, which is one more reason this
            // block must run only once.
            busBuilder.installDefaultEventBus();
        }
    }

    /**
     * Builds the Universal Image Loader configuration: an LRU memory cache sized from the device's
     * memory class, an unlimited disk cache in the hidden attachments directory, the app's default
     * display options and MediaImageDownloader as the source of images.
     */
    private static void initImageLoader(Context context) {
        String imageCachePath = StorageUtils.getHiddenPath("attachments/");
        File imageCacheDir = new File(imageCachePath);
        // Created if absent so the disk cache has a directory to write into.
        if (!imageCacheDir.exists()) {
            imageCacheDir.mkdir();
        }

        ImageLoaderConfiguration.Builder lib = new ImageLoaderConfiguration.Builder(context);
        // estimate max heap allocation for application
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        StringBuilder appMessage = new StringBuilder("VippieApplication memoryClass: ").append(Integer.toString(memClass));
        Logger.debug();

        // Integer arithmetic in megabytes: a memory class of 64 gives (64 - 25) / 2 = 19, and 19 *
        // 1024 * 1024 = 19922944 bytes for the memory cache.
        int heapSize = ((memClass - 25 /* 25 MB kept for everything not related to image caching */)) / 2; // half of the rest
        appMessage = new StringBuilder("VippieApplication memoryClass using custom heap size: ").append(Integer.toString(heapSize));
        Logger.debug();
        LRULimitedMemoryCache memCache = new LRULimitedMemoryCache(heapSize * 1024 * 1024);
        lib.memoryCache(memCache);

        lib.defaultDisplayImageOptions(AppImageLoader.defaultOptions);

        lib.imageDownloader(new MediaImageDownloader(context));

        // Keeps only one decoded size of each image in memory, so the byte limit covers more
        // distinct images.
        lib.denyCacheImageMultipleSizesInMemory();

        UnlimitedDiskCache diskCache = new UnlimitedDiskCache(imageCacheDir);
        lib.diskCache(diskCache);

        // fill the remaining configuration with defaults
        ImageLoaderConfiguration lib_config = lib.build();
        // After this call onLowMemory's isInited check is true.
        AppImageLoader.getInstance().initialize(lib_config, context);
    }

    /**
     * Starts Main at most once for each markPendingLaunch: the flag is cleared before the start,
     * and synchronized stops two callers from both seeing it set.
     */
    private static synchronized void launchMainActivity() {
        if (VippieApplication.pendingLaunch) {
            VippieApplication.pendingLaunch = false;
            Intent intent = new Intent(appContext, Main.class);
            // Required because the activity is started from the application context, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.warn();
        // The memory cache exists only after initImageLoader has run, hence the isInited check.
        if (AppImageLoader.getInstance().isInited()) {
            ImageLoader imageLoader = AppImageLoader.getInstance();
            imageLoader.clearMemoryCache();
        }
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, never on production
        // devices, so none of this teardown can be relied on in normal use.
        super.onTerminate();
        Logger.info();
        setAppRunning(false);
        unregisterConnectionReceiver();
        // Same close-then-remove-listener steps as shutdownSip.
        SipEngine sipManager = SipManager.getInstance();
        sipManager.close();
        sipManager.removeListener(sipListener);
        VippieDatabase.closeDatabase();
        GeolocationReceiver geolocation = FeatureRegistry.getInstance().getGeolocationReceiver();
        // Before FeatureRegistry is released, the geolocation receiver gets message 0 on its
        // handler, its listeners and location keys are emptied, and it is unregistered.
        geolocation.handler.sendEmptyMessage(0);
        geolocation.listeners.clear();
        geolocation.locationKeys.clear();
        appContext.unregisterReceiver(geolocation);
        FeatureRegistry.release();
        try {
            // shutdownNow interrupts a screen event in progress and discards queued ones.
            executor.shutdownNow();
        } catch (Exception e) {
        }
        if (sessionHandler != null) {
            // Quitting the looper stops the session handler from processing further registration
            // and foreground messages.
            sessionHandler.getHandler().getLooper().quit();
        }
    }

    @Deprecated
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Cached after the first successful lookup. On NameNotFoundException it stays null, that null
     * is returned, and the next call tries again.
     */
    public static String getCachedPackageName() {
        if (cachedPackageName == null) {
            PackageManager packageManager = appContext.getPackageManager();
            try {
                PackageInfo pInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
                cachedPackageName = pInfo.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error("VippieApplication: cannot generate package name", e);
            }
        }
        return cachedPackageName;
    }

    public static SipEngine getSipManager() {
        return SipManager.getInstance();
    }

    public static Features getFeatures() {
        return FeatureRegistry.getInstance();
    }

    public static AppSettings getSettings() {
        return SettingsManagerImpl.getInstance();
    }

    /**
     * The settings, as the SIP classes read them.
     */
    public static AppSettings getPreferences() {
        return getSettings();
    }

    /**
     * The account settings, as the SIP engine's account view.
     */
    public static AppSettings getAccount() {
        return getSettings();
    }

    /**
     * The running application; set when Android builds it.
     */
    public static VippieApplication getInstance() {
        return (VippieApplication) appContext;
    }

    /**
     * True once the app's account exists in the AccountManager.
     */
    public boolean isAccountConfigured() {
        return AccountAuthenticator.hasAccount(this);
    }

    /** How received videos are downloaded. */
    public AutoDownloadPreference.Type getAutoDownloadType() {
        return getSettings().getVideoAutoDownload();
    }

    /** The SIP service keeps its foreground notification while it is set to run on its own. */
    public boolean isForegroundServiceEnabled() {
        return getSettings().isServiceAutoStart();
    }

    public boolean isCloudServiceEnabled() {
        return getSettings().isPushNotificationsEnabled();
    }

    /** The contact's name for a number, as getContactName. */
    public static String getDisplayName(String number) {
        return getContactName(number);
    }

    public static void initSettings() {
        SettingsManagerImpl.reset();
    }

    public static ContentResolver getResolver() {
        return appContext.getContentResolver();
    }

    @Deprecated
    public static ContactActions getContacts() {
        return BaseContactProvider.getInstance();
    }

    /**
     * Needs only a non-empty user and password; registerSipAccount also requires a proxy and a
     * port above 0.
     */
    public static boolean isRegisterPossible() {
        AppSettings settings = VippieApplication.getSettings();
        String user = settings.getUser();
        String password = settings.getPassword();
        boolean userValid = !StringUtils.isEmpty(user);
        boolean passwordValid = !StringUtils.isEmpty(password);
        boolean rv = (userValid && passwordValid);

        String.format("registerPossible: %b userValid: %b passwordValid: %b", rv, userValid, passwordValid);
        Logger.debug();
        return rv;
    }

    /**
     * Depends only on the stored wasRegistered flag, not on whether credentials are present.
     */
    public static boolean isAutoRegisterPossible() {
        AppSettings settings = VippieApplication.getSettings();
        boolean rv = settings.isWasRegistered();
        String.format("autoRegisterPossible: %b", rv);
        Logger.debug();
        return rv;
    }

    public static void callNumber(String contactPhone) {
        // The number is URI-decoded first, so "%2B123" is dialled as "+123". ACTION_CALL dials at
        // once, and NEW_TASK is needed because the call starts from the application context.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", Uri.decode(contactPhone), null));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(callIntent);
    }

    /**
     * True only when there is an active network whose state is CONNECTED and which reports
     * isConnected and isAvailable together; no active network, or any exception, gives false.
     */
    public static boolean isInternetAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                NetworkInfo.State state = activeNetInfo.getState();
                boolean connected = activeNetInfo.isConnected();
                boolean available = activeNetInfo.isAvailable();

                String.format("Internet connection state: %s connected: %b available: %b", state, connected, available);
                Logger.debug();

                if ((state == NetworkInfo.State.CONNECTED) && connected && available) {
                    return true;
                }
            }
        } catch (Exception ex) {
            new StringBuilder("Error while checking internet connection availability: ").append(ex);
            Logger.warn();
        }
        return false;
    }

    /**
     * Only the active network is checked, so a mobile link that exists while Wi-Fi is the active
     * network gives false.
     */
    public static boolean isMobileConnected() {

        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        if (nInfo != null && nInfo.isConnected()) {
            if (nInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }

        }
        return false;

    }

    /**
     * Only the type of the active network is checked, not whether it is connected. With no active
     * network, getType throws and the catch returns false.
     */
    public static boolean isWifiConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        } catch (Exception ex) {
            new StringBuilder("Error while checking internet connection availability: ").append(ex);
            Logger.warn();
        }
        return false;
    }

    /**
     * A null or empty number gives the default contact name resource. Otherwise the found
     * contact's name is returned if the contact has a contactId of 0 or more and a name that is
     * not blank; in every other case the number itself is returned. For example, "123" with no
     * named contact returns "123".
     */
    public static String getContactName(String number) {
        String text = "";
        if (!isNullOrEmpty(number)) {
            Contact c = ContactSourceHolder.contactSource.findContactByNumberOrCreate(number, false);
            if (c != null && c.contactId >= 0 && (c.name != null && !(c.name.trim().equals("")))) {
                text = c.name;
            } else if (number == null) {
                SipUri phone = c.getFirstPhone();
                if (phone != null) {
                    number = phone.user;
                } else {
                    number = "";
                }
                text = number;
            } else
                text = number;
        } else {
            text = appContext.getString(R.string.contact_name_default);
        }
        return text;
    }

    public static void showChoiceDialog(Context context, String title, String[] choices, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(choices, listener);
        AlertDialog noDialog = builder.create();
        noDialog.show();
    }

    /**
     * Registering the connection receiver does nothing if one is already registered. The screen
     * receiver is registered on each call, and a failure there is only logged; the method always
     * returns true.
     */
    public static boolean startMonitoring() {
        Logger.verbose();
        registerConnectionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        try {
            appContext.registerReceiver(screenStateReceiver, intentFilter);
        } catch (Exception ex) {
            new StringBuilder("VippieApplication error registering screen state receiver: ").append(ex);
            Logger.warn();
        }

        // Drops any registration waiting in RegistrationScheduler, such as the 30000 ms retry that
        // registerIfPossible schedules when there is no connection.
        cancelScheduledRegistration();

        // Posted through the session handler, so it is handled on that handler's thread after
        // messages already queued.
        sessionHandler.postForegroundState(false);
        return true;
    }

    static void cancelScheduledRegistration() {
        RegistrationScheduler registrar = VippieApplication.registrar;
        if (registrar != null) {
            registrar.cancel();
        }
    }

    private static void scheduleRegistration(long wakeUp) {
        RegistrationScheduler registrar = VippieApplication.registrar;
        if (registrar != null) {
            registrar.schedule(wakeUp);
        }
    }

    private static ArrayList<String> pendingNumbers = new ArrayList<String>();

    /**
     * Registers the connection receiver and then posts foreground state true; unlike
     * startMonitoring, it neither registers the screen receiver nor cancels a scheduled
     * registration.
     */
    public static boolean resumeSession() {

        registerConnectionReceiver();

        sessionHandler.postForegroundState(true);

        return true;
    }

    private synchronized static void registerConnectionReceiver() {

        try {
            if (connectionReceiver == null) {
                Logger.debug();
                connectionReceiver = new ConnectivityReceiver(appContext);
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                appContext.registerReceiver(connectionReceiver, filter);
                Logger.debug();
            }

        } catch (Exception e) {
            // Reset so the next call tries to register again instead of assuming a receiver
            // exists.
            connectionReceiver = null;
            new StringBuilder("VippieApplication error registering connection receiver: ").append(e);
            Logger.warn();
        }
    }

    private synchronized static void unregisterConnectionReceiver() {
        try {
            if (connectionReceiver != null) {
                appContext.unregisterReceiver(connectionReceiver);
                Logger.debug();
            }
        } catch (Exception e) {
            new StringBuilder("VippieApplication error unregistering connection receiver: ").append(e);
            Logger.warn();
        }
        // Cleared even when unregistering throws, so a later registerConnectionReceiver always
        // creates a new receiver.
        connectionReceiver = null;
    }

    /**
     * The config learns about network availability, and sipListener is attached, before the engine
     * opens. A SipException is only logged.
     */
    static synchronized void openSipManager(boolean networkAvailable) {
        Logger.debug();
        try {
            SipEngine sipManager = SipManager.getInstance();
            SipConfig sipConfig = SipConfig.getInstance();
            sipConfig.setNetworkAvailable(networkAvailable);

            sipManager.addListener(sipListener);

            sipManager.open(networkAvailable);
        } catch (SipException e) {
            new StringBuilder("Opening sip manager error: ").append(e);
            Logger.warn();
        }
    }

    /**
     * Registers only when user, password and proxy are all non-empty and port is above 0. For
     * example, port 0 stops here with only a log entry. A SipException from register is logged and
     * not rethrown.
     */
    static synchronized void registerSipAccount() {
        Logger.debug();
        AccountSettings settings = SettingsManagerImpl.getInstance();
        String user = settings.getUser();
        String password = settings.getPassword();
        String proxy = settings.getProxy();
        int port = settings.getPort();

        boolean userProvided = !isNullOrEmpty(user);
        boolean passwordProvided = !isNullOrEmpty(password);
        boolean proxyProvided = !isNullOrEmpty(proxy);
        boolean portProvided = port > 0;

        if (userProvided && passwordProvided && proxyProvided && portProvided) {
            String.format("User - userProvided: %b passwordProvided: %b proxyProvided: %b portProvided: %b - registration proceed", userProvided, passwordProvided,
                    proxyProvided, portProvided);
            Logger.info();

            try {
                if (SipManager.getInstance() != null) {
                    // Actual registration
                    SipManager.getInstance().register();
                }
            } catch (SipException e) {
                Logger.warn("Error while registering", e);
            }
        } else {
            String.format("User - userProvided: %b passwordProvided: %b proxyProvided: %b portProvided: %b - registration aborted", userProvided, passwordProvided,
                    proxyProvided, portProvided);
            Logger.info();
        }
    }

    public static void sendRegisterMessage() {
        HandlerHolder sessionHandler = VippieApplication.sessionHandler;
        // Drops any delayed code-2 request from registerNow or scheduleRegister, so an immediate
        // message 5 replaces it.
        sessionHandler.getHandler().removeMessages(2);
        sessionHandler.getHandler().sendEmptyMessage(5);
    }

    static void resetRegRetryParams() {
        invalidRegAttempts = 0;
    }

    /**
     * Registers after delay ms; a later call replaces a registration still waiting.
     */
    static void registerNow(int delay) {
        HandlerHolder sessionHandler = VippieApplication.sessionHandler;
        sessionHandler.getHandler().removeMessages(2);
        // For example, registerNow(5000) called at t = 0 and again at t = 2000 registers once, at
        // t = 7000.
        sessionHandler.getHandler().sendEmptyMessageDelayed(2, delay);
    }

    /**
     * Same replace-then-post as registerNow, with a fixed 6000 ms delay. Repeated calls keep
     * pushing the request back: calls at 0 and 4000 ms register once, at 10000 ms.
     */
    public static void scheduleRegister() {
        HandlerHolder sessionHandler = VippieApplication.sessionHandler;
        sessionHandler.getHandler().removeMessages(2);
        sessionHandler.getHandler().sendEmptyMessageDelayed(2, 6000L);
    }

    public static void cancelDialog() {
        if (activeDialog != null) {
            try {
                activeDialog.cancel();
            } catch (IllegalArgumentException ex) {
                Logger.debug();
            }
        }
    }

    private static AlertDialog activeDialog;

    private static boolean isNullOrEmpty(String text) {
        if (text == null || text.equals("")) {
            return true;
        }
        return false;
    }

    public static void postMessage(String message) {
        // Goes through the static UiMessageHandler, not sessionHandler, with the text as the
        // message object under code 5.
        Message msg = handler.obtainMessage(5, message);
        handler.sendMessage(msg);
    }

    /**
     * Tears the session down in order and then broadcasts FINISH. Main is relaunched only if
     * markPendingLaunch was called beforehand.
     */
    public static void logout() {
        Logger.debug();

        unregisterConnectionReceiver();

        setPendingFlag(false);

        // From here on, registerIfPossible does nothing until setAppRunning(true) is called again.
        setAppRunning(false);

        ServiceDispatcher.getInstance().stop();

        shutdownSip();

        Logger.debug();

        Intent intent = new Intent("unique.packagename.FINISH");
        // Every activity that called FinishReceiverRegistrar.register receives this broadcast
        // through its FinishReceiver.
        appContext.sendBroadcast(intent);

        launchMainActivity();
    }

    /**
     * Also used by logout. The shared sipListener is detached so later engine events no longer
     * reach it; openSipManager attaches it again.
     */
    static void shutdownSip() {
        Logger.info();
        SipEngine sipManager = SipManager.getInstance();
        sipManager.close();

        sipManager.removeListener(sipListener);

    }

    private static boolean started = false;
    private static boolean pendingLaunch = false;

    /**
     * Read and cleared by launchMainActivity at the end of logout.
     */
    public static void markPendingLaunch() {
        VippieApplication.pendingLaunch = true;
    }

    /**
     * The getter and setter are synchronized on the class, so a value written on one thread is
     * seen by the others.
     */
    public synchronized static void setAppRunning(boolean appRunning) {
        VippieApplication.appRunning = appRunning;
    }

    public synchronized static boolean isAppRunning() {
        return appRunning;
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getAppVersionName() {
        String name = "";
        try {
            PackageManager pm = appContext.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
            name = pInfo.versionName;
        } catch (Exception e) {
            Logger.error(e);
        }
        return name;
    }

    /**
     * One listener, shared: openSipManager adds it, and shutdownSip and onTerminate remove it.
     */
    protected static final RegistrationListener sipListener = new RegistrationListener();

    /**
     * Created when the class loads, so postMessage and setForegroundScheduled can use it before
     * onCreate.
     */
    protected static UiMessageHandler handler = new UiMessageHandler();

    public static void setPendingFlag(boolean flag) {
        if (flag) {
            VippieApplication.pendingFlag = true;
        } else {
            VippieApplication.pendingFlag = false;
        }
    }

    public static boolean isPendingFlag() {
        return pendingFlag;
    }

    public static void enableCloudService() {
        PushRegistrar.register(true);
    }

    public static void disableCloudService() {
        PushRegistrar.register(false);
    }

    /** Background presence has been torn down (AppBackgroundHandler.deactivate); only logged. */
    public static void onPresenceStopped() {
        Logger.info();
    }

    /**
     * Ignores screenOn; the combined value exists only inside updateForeground.
     */
    public static boolean isForeground() {
        return VippieApplication.baseForegroundState;
    }

    /**
     * Passing true sets screenOn at once. Any pending code-7 message is then removed and a new one
     * carrying value is posted after 3000 ms, so when calls come quickly only the last value is
     * delivered.
     */
    public static void setForegroundScheduled(boolean value) {
        if (true == value) {
            screenOn = true;
        }
        VippieApplication.handler.removeMessages(7);
        Message msg = VippieApplication.handler.obtainMessage(7);
        msg.obj = value;
        VippieApplication.handler.sendMessageDelayed(msg, value ? 3000 : 3000);
        String.format("Application set foreground scheduled: %b", value);
        Logger.info();
    }

    /**
     * Combines the two flags and acts only on a change. For example, with baseForegroundState
     * true, screenOn false and a previous value of true, the result false is stored and passed to
     * onForegroundChanged, which ignores false. A later USER_PRESENT gives true and starts
     * monitoring.
     */
    public static synchronized void updateForeground() {
        boolean currentAppForeground = baseForegroundState;
        boolean currentScreenOn = screenOn;
        boolean baseResult = currentAppForeground && currentScreenOn;

        String.format("VippieApplication check foreground:%b (baseForegroundState:%b screenOn:%b)", baseResult, currentAppForeground, currentScreenOn);
        Logger.info();

        boolean prevForeground = foregroundState;

        String.format("VippieApplication update foreground:%b prevForeground:%b", baseResult, prevForeground);

        Logger.info();

        if (prevForeground != baseResult) {
            foregroundState = baseResult;
            onForegroundChanged(baseResult);
        }
        return;
    }

    static void onForegroundChanged(boolean isForeground) {
        // Only a change to foreground has an effect; a change to background is recorded in
        // foregroundState only.
        if (isForeground) {
            startMonitoring();
        }
    }

    public static void clearSettingsHolder() {
        settingsHolder = null;
    }

    /**
     * Fetched on the first call and reused after that.
     */
    public static AssetManager getAssetManager() {
        if (assets == null) {
            assets = appContext.getAssets();
        }
        return assets;
    }

    public static UrlResolver getUrlBuilder() {
        return getStorage();
    }

    public static AssetManager getAppAssets() {
        return getAssetManager();
    }

    /**
     * Created on the first call and reused; getUrlBuilder returns the same instance.
     */
    public static UrlResolver getStorage() {
        if (storage == null) {
            storage = new DefaultUrlResolver();
        }
        return storage;
    }

    /**
     * Returns every setting to its default and saves the result to the default shared preferences.
     * It then clears the user profile, database tables and event data, and the SIP server list
     * both in SipConfig and in the AccountManager user data, and finally resets the sign-up
     * preferences.
     */
    public static void resetAccountData(Context context) {
        SettingsManager settingsStore = SettingsManagerImpl.getInstance().getPreferenceStore();
        // restore every setting to its default value
        for (Setting setting : settingsStore.settings.values()) {
            setting.value = setting.defaultValue;
        }
        settingsStore.saveToPreferences(PreferenceManager.getDefaultSharedPreferences(context));
        UserProfileManager.getInstance().clear();
        VippieDatabase.clearTables();
        EventsDatabaseHelper.clearData(context);
        SipConfig sipConfig = SipConfig.getInstance();
        sipConfig.serverList = "";
        sipConfig.serverCache.entries = null;

        Context appContext = VippieApplication.getAppContext();
        if (AccountAuthenticator.hasAccount(appContext)) {
            Account account = AccountAuthenticator.getAccount(appContext);
            AccountManager am = AccountManager.get(appContext);
            // Done only when the app's account exists, because there is no Account to attach the
            // data to otherwise.
            am.setUserData(account, "sip.serverList", "");
        }
        SignUpByNumberHandler helper = new SignUpByNumberHandler(context);
        helper.setUdid("-1");
        helper.editor.clear();
        Boolean.valueOf(helper.editor.commit());
        helper.commitPrefs();
    }

    /**
     * Does nothing unless the app is marked running. With a connection, it optionally posts an
     * immediate register message and then starts monitoring; without one, it asks
     * RegistrationScheduler to try again after 30000 ms.
     */
    static void registerIfPossible(boolean sendRegister) {
        boolean running = isAppRunning();
        boolean internetAvailable = isInternetAvailable();
        String.format("Register if possible appRunning:%b internetConnectionAvailable:%b", running, internetAvailable);
        Logger.debug();
        if (running) {
            if (isInternetAvailable()) {
                if (sendRegister) {
                    Logger.debug();
                    sendRegisterMessage();
                }
                startMonitoring();
            } else {
                // no connection yet, try again later
                scheduleRegistration(30000L);
            }
        }
    }
}
