/*
 * Follows SIP start, stop, connection and registration events, publishes the user's own presence
 * and queues subscribe tasks. All presence work runs on one single-thread executor that activate
 * creates and deactivate shuts down. While no executor exists, submitTask silently drops tasks.
 * Lookups answer from an in-memory cache keyed by the SIP user part and default to
 * unknownPresence. deactivate also unregisters the presence receiver and hands off to the
 * AppBackgroundHandler.
 */
package unique.packagename.presence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.jalvatra.sip.PresenceProvider;
import com.jalvatra.sip.SipCallListener;
import com.jalvatra.sip.SipUri;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import unique.packagename.VippieApplication;
import unique.packagename.features.profile.UserProfileManager;
import unique.packagename.util.DateFormats;
import unique.packagename.util.StringUtils;

public class PresenceManager implements SipCallListener, PresenceProvider {
    /**
     * Shared default for unknown logins; it carries status code 3, the code the stores use for an
     * offline or unrecognised mode.
     */
    public static final unique.packagename.sip.PresenceInfo unknownPresence = new PresenceEvent(3);
    public static final String logTag = PresenceManager.class.getSimpleName();
    private HashMap<String, unique.packagename.sip.PresenceInfo> presenceCache = new HashMap<String, unique.packagename.sip.PresenceInfo>();
    private CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<Object>();
    private Context context;
    private BroadcastReceiver presenceReceiver;
    private ScheduledExecutorService executor;
    private boolean pendingRegistration;
    int pendingCount;
    private boolean started;
    boolean needsSync;
    private AppBackgroundHandler backgroundHandler;

    @Override
    public final unique.packagename.sip.PresenceInfo getPresence(SipUri uri, long contactId) {
        // A null uri and a cache miss both yield unknownPresence; contactId is not used.
        unique.packagename.sip.PresenceInfo result = unknownPresence;
        if (uri != null) {
            unique.packagename.sip.PresenceInfo pi = this.presenceCache.get(uri.user);
            if (pi != null) {
                result = pi;
            }
        }
        return result;
    }

    @Override
    public final void onInit() {
    }

    @Override
    public final void onConnectionChanged(boolean active, boolean isWifiReachable) {
        // -1 tells publishStatus to publish the status saved in the user profile.
        publishStatus(-1);
    }

    private void publishStatus(int presenceMode) {
        unique.packagename.features.profile.ProfileInfo profile = UserProfileManager.getInstance();
        // The body carries the avatar timestamp in alc and the presence text in text. The text is
        // XML-escaped so characters such as < do not break the body.
        String body = String.format("<alc>%s</alc><text>%s</text>", DateFormats.timestampFormat.format(profile.getAvatarTimestamp()), StringUtils.escapeXml(profile.getPresenceText()));
        if (presenceMode == -1) {
            submitTask(new PresenceUpdateTask(profile.getPresenceStatus(), body));
        } else {
            submitTask(new PresenceUpdateTask(presenceMode, body));
        }
    }

    /**
     * Drops the count of pending presence-list (XCAP) updates before a new list subscribe.
     */
    final synchronized void cancelNewXcap() {
        this.pendingCount = 0;
    }

    private void pruneListeners() {
        for (Object l : this.listeners) {
        }
    }

    private synchronized void startExecutor() {
        if (this.executor == null) {
            // One thread runs tasks in submission order, so a subscribe queued before a publish
            // runs first.
            this.executor = Executors.newSingleThreadScheduledExecutor();
        }
    }

    final synchronized void submitTask(Runnable task) {
        if (this.executor != null) {
            this.executor.submit(task);
        }
    }

    private synchronized void stopExecutor() {
        if (this.executor != null) {
            // shutdown still runs tasks already queued, which is why deactivate queues its final
            // publish before calling stopExecutor.
            this.executor.shutdown();
            this.executor = null;
        }
    }

    @Override
    public final void onSipStarted() {
        activate();
    }

    @Override
    public final void onSipStopped() {
        deactivate();
    }

    @Override
    public final void subscribePresence(Context ctx, SipUri sipUri, long pid, BroadcastReceiver r) {
    }

    @Override
    public final void unsubscribePresence(Context ctx, SipUri sipUri, BroadcastReceiver r) {
    }

    @Override
    public final void registerPresenceReceiver() {
        IntentFilter filters = new IntentFilter();
        filters.addAction("betlic.fortis.yungo.SIP_PRESENCE");
        filters.addAction("betlic.fortis.yungo.SIP_PRESENCE_NOTIFY");
        try {
            context.registerReceiver(presenceReceiver, new IntentFilter(filters));
        } catch (Exception ex) {
            Log.w(logTag, "Error registering presenceReceiver for presences- already registered?" + ex);
        }
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public final void onResume() {
    }

    /**
     * A second call keeps the running executor and only resets the flags.
     */
    private synchronized void activate() {
        startExecutor();
        this.started = true;
        this.needsSync = false;
    }

    private synchronized void deactivate() {
        // Only the first stop after a start does any work, so repeated onSipStopped calls change
        // nothing.
        if (this.started) {
            this.started = false;
            this.pendingCount = 0;
            // When a sync is owed, a subscribe runs synchronously on the calling thread, and
            // status 3 is queued for publishing before the executor shuts down.
            if (this.needsSync) {
                new PresenceSubscribeTask(this, false).run();
                publishStatus(3);
            }
            stopExecutor();
            // Listeners, the receiver and the background handler are torn down only after the
            // executor stops accepting tasks.
            this.listeners.clear();
            try {
                this.context.unregisterReceiver(this.presenceReceiver);
            } catch (Exception e) {
                Log.w(logTag, "Unregistering presence receiver");
            }
            if (this.backgroundHandler != null) {
                this.backgroundHandler.deactivate();
            }
        }
    }

    @Override
    public final void onRegistrationStateChanged(int status, int lastStatus) {
        // Repeated reports of the same status are ignored.
        if (lastStatus != status) {
            this.needsSync = false;
            this.pendingRegistration = false;
            switch (status) {
                // 200 is a successful registration. A full subscribe (true) is queued only while
                // the app is in the foreground. Any other status drops all cached presences.
                case 200:
                    new StringBuilder("RlmiPresenceManager lastStatus:").append(lastStatus).append(" =! status:").append(status);
                    if (VippieApplication.isForeground() && !this.needsSync && AppBackgroundHandler.isAppInForeground()) {
                        submitTask(new PresenceSubscribeTask(this, true));
                    }
                    break;
                default:
                    this.presenceCache.clear();
                    pruneListeners();
                    break;
            }
        }
    }

    @Override
    public final void onRelease() {
    }
}
