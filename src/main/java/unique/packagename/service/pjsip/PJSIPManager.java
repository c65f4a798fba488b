package unique.packagename.service.pjsip;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalvatra.account.Account2;
import com.jalvatra.pjsipwrapper.PjsipStack;
import com.jalvatra.sip.SipUri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.EventData;
import unique.packagename.service.SipService;

/**
 * The SipService's bridge to the pjsip stack: one account taken from the app's settings, calls,
 * messages, INFO and presence. Stack events come back through PjsipEventHandler, which turns them
 * into the app's broadcasts.
 */
public final class PJSIPManager {

    static Context context;
    static SipService service;
    /** Last registration code reported by the stack (200 when registered). */
    static volatile int regState;
    /** Sent messages waiting for their status, by the stack's message id. */
    static final Map<String, EventData> pendingMessages = Collections.synchronizedMap(new HashMap<String, EventData>());

    private static boolean initialized;
    private static int accountId = -1;
    private static String domain = "";
    private static String user = "";

    private PJSIPManager() {
    }

    public static void setService(SipService sipService) {
        service = sipService;
        context = sipService.getApplicationContext();
    }

    /** Installs the event handler on the stack. */
    public static void prepare() throws SipServiceException {
        PjsipStack.setListener(new PjsipEventHandler());
    }

    public static synchronized void initialize(Context ctx) throws SipServiceException {
        context = ctx;
        PjsipStack.init();
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized boolean hasAccount() {
        return accountId >= 0;
    }

    public static synchronized int getAccountId() {
        return accountId;
    }

    /** Adds the account from the settings (user, password, SIP server or the engine's server list, and port) and registers it. */
    public static synchronized void createAccount() throws SipServiceException {
        checkInitialized();
        Account2 settings = VippieApplication.getSettings();
        user = settings.getUserName();
        if (TextUtils.isEmpty(user)) {
            throw new SipServiceException("no SIP user");
        }
        domain = VippieApplication.getSettings().getProxy();
        int port;
        try {
            port = settings.getSipPort();
        } catch (NumberFormatException e) {
            throw new SipServiceException("bad SIP port: " + e.getMessage());
        }
        accountId = PjsipStack.addAccount(user, settings.getPassword(), domain, port);
        PjsipStack.register(true);
    }

    public static synchronized void register() throws SipServiceException {
        checkAccount();
        PjsipStack.register(true);
    }

    public static synchronized void unregister() {
        if (accountId >= 0) {
            PjsipStack.register(false);
        }
    }

    /** A changed network needs a fresh registration. */
    public static synchronized void onNetworkChanged() {
        if (accountId >= 0) {
            PjsipStack.register(true);
        }
    }

    public static synchronized void release() throws SipServiceException {
        checkInitialized();
        PjsipStack.destroy();
        initialized = false;
        accountId = -1;
        regState = 0;
        pendingMessages.clear();
    }

    public static int makeCall(SipUri uri, boolean video) throws SipServiceException {
        return makeParkingCall(uri, video, null);
    }

    /** Places a call; pushSound, when given, goes out as a header for a push-woken callee. */
    public static synchronized int makeParkingCall(SipUri uri, boolean video, String pushSound) throws SipServiceException {
        checkAccount();
        int callId = PjsipStack.makeCall(toAddress(uri), video, pushSound);
        if (callId < 0) {
            throw new SipServiceException("call not placed: registration " + regState);
        }
        return callId;
    }

    /** Answers an incoming call (video or audio only). */
    public static void answer(int callId, boolean video) throws SipServiceException {
        checkCall(callId);
        PjsipStack.answer(callId, 200);
    }

    /** Declines a call that was not answered. */
    public static void reject(int callId) throws SipServiceException {
        checkCall(callId);
        PjsipStack.answer(callId, 603);
    }

    public static void hangup(int callId) throws SipServiceException {
        checkCall(callId);
        PjsipStack.hangup(callId);
    }

    public static void setHold(int callId, boolean hold) throws SipServiceException {
        if (!PjsipStack.hold(callId, hold)) {
            throw new SipServiceException("no call " + callId);
        }
    }

    public static void reInvite(int callId) throws SipServiceException {
        if (!PjsipStack.hold(callId, false)) {
            throw new SipServiceException("no call " + callId);
        }
    }

    public static void transfer(int callId, SipUri destination) throws SipServiceException {
        checkCall(callId);
        PjsipStack.transfer(callId, toAddress(destination));
    }

    /** Sends a SIP INFO with the given body and content type to the uri. */
    public static void sendInfo(String body, SipUri uri, String contentType, String signature) throws SipServiceException {
        checkAccount();
        if (!PjsipStack.sendInfo(toAddress(uri), contentType, body)) {
            throw new SipServiceException("INFO not sent: registration " + regState);
        }
    }

    /**
     * Sends the event's text as a SIP MESSAGE; its status arrives later through
     * PjsipEventHandler.onMessageStatus. Returns 0 when handed to the stack, else -1.
     */
    public static int sendMessage(EventData event) {
        if (!hasAccount()) {
            return -1;
        }
        String to = toAddress(new SipUri(event.number, "", event.displayName, ""));
        // The map is locked until the id is stored, so the status cannot be handled before.
        synchronized (pendingMessages) {
            String messageId = PjsipStack.sendMessage(to, "text/plain", event.getDescription());
            pendingMessages.put(messageId, event);
        }
        return 0;
    }

    public static int publishPresence(int status, String text) {
        return PjsipStack.publishPresence(status, text);
    }

    public static int subscribePresence(SipUri buddy, boolean subscribe) {
        return PjsipStack.subscribePresence(toAddress(buddy), subscribe);
    }

    /** Subscribes to the own presence list (the account's resource list). */
    public static int subscribePresenceList() {
        if (!hasAccount()) {
            return -1;
        }
        return PjsipStack.subscribePresence(toAddress(new SipUri(user, "", "", "")), true);
    }

    public static int unsubscribePresenceList(String listUri) {
        return PjsipStack.subscribePresence(toAddress(SipUri.parse(listUri)), false);
    }

    /** Broadcasts within the app, so the manifest's receivers get it too. */
    static void sendIntent(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** sip:user@host, with the account's domain when the uri names none. */
    static String toAddress(SipUri uri) {
        String host = TextUtils.isEmpty(uri.host) ? domain : uri.host;
        return "sip:" + uri.user + (TextUtils.isEmpty(host) ? "" : "@" + host);
    }

    private static void checkInitialized() throws SipServiceException {
        if (!initialized) {
            throw new SipServiceException("engine not initialized");
        }
    }

    private static void checkAccount() throws SipServiceException {
        checkInitialized();
        if (accountId < 0) {
            throw new SipServiceException("no account");
        }
    }

    private static void checkCall(int callId) throws SipServiceException {
        if (!PjsipStack.hasCall(callId)) {
            throw new SipServiceException("no call " + callId);
        }
    }
}
