/*
 * Stand-in for the SIP engine maker's native pjsip stack (libpjsip.so through JNI, not served).
 * It keeps the account's registration, the calls, the sent messages and the published presence
 * in memory and reports back through the PjsipEventListener, on its own event thread as the
 * native stack does. Nothing goes over a network and no audio is played: a call is placed and
 * rings (CALLING, then EARLY with 180) until it is answered, held or hung up through this class;
 * a message is accepted with 200. The far end is played by a test through remoteAnswer,
 * remoteHangup, remoteReject and incomingCall, and delivers a message or a message-waiting NOTIFY
 * through receiveMessage and receiveMwi; callTo and registerCount tell what the app asked for.
 * The session descriptions go as the engine sends them: an outgoing call's offer is taken from
 * the app's SipRTCClient (getLocalSdp, as the native engine calls it) when the INVITE goes out and
 * the far end's answer handed back (setRemoteSdp) when it answers; an incoming call carries the
 * far end's offer (onIncomingUiConnected through stubs/native/engine.c) and the app's answer is
 * taken when it is ready (onLocalAnswerReady); a hold or resume re-INVITE takes the new local
 * offer and the far end answers it at once (isHeld tells whether that offer held the call).
 */
package com.jalvatra.pjsipwrapper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.webrtc.SessionDescriptionParser;

public final class PjsipStack {

    public static final int CALL_CALLING = 1;
    public static final int CALL_EARLY = 3;
    public static final int CALL_CONFIRMED = 5;
    public static final int CALL_DISCONNECTED = 6;

    private static PjsipEventListener listener;
    private static ExecutorService events;
    private static String accountUser;
    private static String accountHost;
    private static boolean accountHasPassword;
    private static int accountId = -1;
    private static int regCode;
    private static int publishedStatus;
    private static String publishedText;
    private static final Map<Integer, String> calls = new HashMap<Integer, String>();
    private static int registerCount;
    /** The far end's offer of an incoming call, and the app's offer of a placed call, by call id. */
    private static final Map<Integer, String> offers = new HashMap<Integer, String>();
    private static final Set<Integer> held = new HashSet<Integer>();
    private static final AtomicLong farVersion = new AtomicLong();
    private static final AtomicInteger nextCallId = new AtomicInteger();
    private static final AtomicInteger nextMessageId = new AtomicInteger();

    private PjsipStack() {
    }

    public static synchronized void setListener(PjsipEventListener l) {
        listener = l;
    }

    public static synchronized void init() {
        if (events == null) {
            events = Executors.newSingleThreadExecutor();
        }
    }

    /** Drops the account and all calls; nothing is reported afterwards. */
    public static synchronized void destroy() {
        if (events != null) {
            events.shutdown();
            events = null;
        }
        accountId = -1;
        regCode = 0;
        calls.clear();
        offers.clear();
        held.clear();
    }

    /** Adds (or replaces) the one account; returns its id. */
    public static synchronized int addAccount(String user, String password, String host, int port) {
        accountUser = user;
        accountHost = isEmpty(host) || port <= 0 ? host : host + ":" + port;
        accountHasPassword = password != null && password.length() > 0;
        accountId = 0;
        regCode = 0;
        return accountId;
    }

    /**
     * REGISTER (renew) or un-REGISTER. An account without a user, host or password is refused
     * with 401; without an account nothing happens.
     */
    public static synchronized void register(boolean renew) {
        if (accountId < 0) {
            return;
        }
        final int code;
        final String reason;
        if (!renew) {
            code = 0;
            reason = "Unregistered";
        } else if (isEmpty(accountUser) || isEmpty(accountHost) || !accountHasPassword) {
            code = 401;
            reason = "Unauthorized";
        } else {
            code = 200;
            reason = "OK";
        }
        regCode = code;
        if (renew) {
            registerCount++;
        }
        post(new Event() {
            void deliver(PjsipEventListener l) {
                l.onRegStateChanged(code, reason);
            }
        });
    }

    /** Places a call; returns its id, or -1 while not registered. */
    public static synchronized int makeCall(String uri, boolean video, String header) {
        if (regCode != 200) {
            return -1;
        }
        final int callId = nextCallId.getAndIncrement();
        calls.put(callId, uri);
        post(new Event() {
            void deliver(PjsipEventListener l) {
                String offer = takeLocalSdp();
                synchronized (PjsipStack.class) {
                    offers.put(callId, offer);
                }
            }
        });
        reportCallState(callId, CALL_CALLING, 0, "");
        reportCallState(callId, CALL_EARLY, 180, "Ringing");
        return callId;
    }

    /** Answers (code 200) or declines (any other code) an incoming call. */
    public static synchronized void answer(int callId, int code) {
        if (calls.containsKey(callId)) {
            if (code == 200) {
                reportCallState(callId, CALL_CONFIRMED, 200, "OK");
            } else {
                calls.remove(callId);
                reportCallState(callId, CALL_DISCONNECTED, code, "Declined");
            }
        }
    }

    public static synchronized void hangup(int callId) {
        if (calls.remove(callId) != null) {
            reportCallState(callId, CALL_DISCONNECTED, 200, "Normal call clearing");
        }
    }

    public static synchronized boolean hasCall(int callId) {
        return calls.containsKey(callId);
    }

    /**
     * Hold and re-INVITE change no call state here: the re-INVITE carries the app's new local
     * offer (a held one sends no media) and the far end answers it.
     */
    public static synchronized boolean hold(final int callId, boolean hold) {
        if (!calls.containsKey(callId)) {
            return false;
        }
        post(new Event() {
            void deliver(PjsipEventListener l) {
                String offer = takeLocalSdp();
                if (offer != null) {
                    synchronized (PjsipStack.class) {
                        if (offer.contains("a=sendonly") || offer.contains("a=inactive")) {
                            held.add(callId);
                        } else {
                            held.remove(callId);
                        }
                    }
                    giveRemoteSdp(callId, farAnswer(offer));
                }
            }
        });
        return true;
    }

    /** Whether the last re-INVITE of the call held it (its offer sends no media). */
    public static synchronized boolean isHeld(int callId) {
        return held.contains(callId);
    }

    /** The far end's offer of an incoming call (asked by the native onIncomingUiConnected), or null. */
    public static synchronized String remoteOffer(int callId) {
        return calls.containsKey(callId) ? offers.get(callId) : null;
    }

    /** The app's answer to an incoming call is ready (the native onLocalAnswerReady): it is taken for the 200 OK. */
    public static void localAnswerReady(int callId) {
        takeLocalSdp();
    }

    /** How many REGISTERs (not un-REGISTERs) the account has sent. */
    public static synchronized int registerCount() {
        return registerCount;
    }

    /** The id of the open call to a URI containing the text, or -1. */
    public static synchronized int callTo(String text) {
        for (Map.Entry<Integer, String> call : calls.entrySet()) {
            if (call.getValue().contains(text)) {
                return call.getKey();
            }
        }
        return -1;
    }

    /** The far end answers a placed call (CONFIRMED, 200). */
    public static synchronized void remoteAnswer(final int callId) {
        if (calls.containsKey(callId)) {
            post(new Event() {
                void deliver(PjsipEventListener l) {
                    String offer;
                    synchronized (PjsipStack.class) {
                        offer = offers.get(callId);
                    }
                    if (offer != null) {
                        giveRemoteSdp(callId, farAnswer(offer));
                    }
                }
            });
            reportCallState(callId, CALL_CONFIRMED, 200, "OK");
        }
    }

    /** The far end hangs up (BYE); a call not answered yet ends as cancelled (487). */
    public static synchronized void remoteHangup(int callId, boolean answered) {
        if (calls.remove(callId) != null) {
            reportCallState(callId, CALL_DISCONNECTED, answered ? 200 : 487,
                    answered ? "Normal call clearing" : "Request Terminated");
        }
    }

    /** The far end (or its server) refuses a placed call with a final error code, e.g. 402 Payment Required. */
    public static synchronized void remoteReject(int callId, int code, String reason) {
        if (calls.remove(callId) != null) {
            reportCallState(callId, CALL_DISCONNECTED, code, reason);
        }
    }

    /** A call from the far end (INVITE) reaches the registered account; returns its id, or -1. */
    public static synchronized int incomingCall(final String fromUri, final boolean video) {
        if (regCode != 200) {
            return -1;
        }
        final int callId = nextCallId.getAndIncrement();
        calls.put(callId, fromUri);
        offers.put(callId, farOffer(video));
        post(new Event() {
            void deliver(PjsipEventListener l) {
                l.onIncomingCall(callId, fromUri, video);
            }
        });
        return callId;
    }

    /** A transferred call ends for this side once the REFER is accepted. */
    public static synchronized void transfer(int callId, String destination) {
        if (calls.remove(callId) != null) {
            reportCallState(callId, CALL_DISCONNECTED, 202, "Transferred to " + destination);
        }
    }

    /** Sends a MESSAGE; returns its id, under which its status (200) is reported. */
    public static synchronized String sendMessage(String to, String contentType, String body) {
        final String messageId = "msg-" + nextMessageId.incrementAndGet();
        final int code = regCode == 200 ? 200 : 408;
        post(new Event() {
            void deliver(PjsipEventListener l) {
                l.onMessageStatus(messageId, code);
            }
        });
        return messageId;
    }

    /** A MESSAGE from another party arrives, as the network would hand it to the stack (a test's call). */
    public static synchronized void receiveMessage(final String from, final String body) {
        post(new Event() {
            void deliver(PjsipEventListener l) {
                l.onMessageReceived(from, body);
            }
        });
    }

    /**
     * A message-waiting NOTIFY for the account arrives (a test's call, as the voicemail server
     * sends it): its message-summary body (RFC 3842) with the box's new and old voice messages.
     */
    public static synchronized void receiveMwi(int newMessages, int oldMessages) {
        final String body = "Messages-Waiting: " + (newMessages > 0 ? "yes" : "no") + "\r\n"
                + "Message-Account: sip:" + accountUser + "@" + accountHost + "\r\n"
                + "Voice-Message: " + newMessages + "/" + oldMessages + "\r\n";
        post(new Event() {
            void deliver(PjsipEventListener l) {
                l.onMwi(body);
            }
        });
    }

    /** Sends an INFO inside or outside a call; false while not registered. */
    public static synchronized boolean sendInfo(String to, String contentType, String body) {
        return regCode == 200;
    }

    public static synchronized int publishPresence(int status, String text) {
        if (regCode != 200) {
            return -1;
        }
        publishedStatus = status;
        publishedText = text;
        return 0;
    }

    /**
     * Subscribes to a buddy's presence. Only the own account's published presence is known
     * here; any other buddy is reported with status 0 and no text.
     */
    public static synchronized int subscribePresence(final String uri, boolean subscribe) {
        if (regCode != 200) {
            return -1;
        }
        if (subscribe) {
            final boolean own = uri != null && accountUser != null && uri.contains(accountUser + "@");
            final int status = own ? publishedStatus : 0;
            final String text = own ? publishedText : "";
            post(new Event() {
                void deliver(PjsipEventListener l) {
                    l.onPresence(uri, status, text);
                }
            });
        }
        return 0;
    }

    private static void reportCallState(final int callId, final int state, final int code, final String info) {
        post(new Event() {
            void deliver(PjsipEventListener l) {
                l.onCallStateChanged(callId, state, code, info);
            }
        });
    }

    private abstract static class Event {
        abstract void deliver(PjsipEventListener l);
    }

    private static void post(final Event event) {
        final PjsipEventListener l = listener;
        if (events == null || l == null) {
            return;
        }
        events.execute(new Runnable() {
            public void run() {
                event.deliver(l);
            }
        });
    }

    /** Calls a method of the app's SipRTCClient instance as the native engine does (access is not checked). */
    private static Object engineCall(String name, Class<?>[] types, Object... args) {
        try {
            Class<?> client = Class.forName("com.jalvatra.calling.SipRTCClient");
            Method getClient = client.getDeclaredMethod("getClient");
            getClient.setAccessible(true);
            Object instance = getClient.invoke(null);
            if (instance == null) {
                return null;
            }
            Method method = client.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(instance, args);
        } catch (Exception e) {
            return null;
        }
    }

    /** The app's current local description (waits up to 3 s for a new one), or null. */
    private static String takeLocalSdp() {
        Object sdp = engineCall("getLocalSdp", new Class<?>[0]);
        return sdp == null ? null : ((SessionDescriptionParser) sdp).getModifiedDescription().description;
    }

    /** Hands the far end's answer to the app; the app may still be moving the call to its id (2 s at most). */
    private static void giveRemoteSdp(int callId, String answer) {
        for (int i = 0; i < 100 && hasCall(callId); i++) {
            if (Boolean.TRUE.equals(engineCall("setRemoteSdp", new Class<?>[] {int.class, String.class, int.class},
                    callId, answer, 2))) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static final String FAR_ICE = "a=ice-ufrag:far1\r\na=ice-pwd:farendpasswordfarendpass\r\n"
            + "a=fingerprint:sha-256 4A:AD:B9:B1:3F:82:18:3B:54:02:12:DF:3E:5D:49:6B:19:E5:7C:AB:4A:AD:B9:B1:3F:82:18:3B:54:02:12:DF\r\n";

    /** The far end's offer: audio (opus, PCMU, telephone-event), and VP8 video for a video call. */
    private static String farOffer(boolean video) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- 4242 ").append(farVersion.incrementAndGet())
                .append(" IN IP4 127.0.0.2\r\ns=-\r\nt=0 0\r\n");
        sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111 0 126\r\nc=IN IP4 0.0.0.0\r\n").append(FAR_ICE)
                .append("a=setup:actpass\r\na=mid:audio\r\na=sendrecv\r\na=rtcp-mux\r\n")
                .append("a=rtpmap:111 opus/48000/2\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:126 telephone-event/8000\r\n");
        if (video) {
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 100\r\nc=IN IP4 0.0.0.0\r\n").append(FAR_ICE)
                    .append("a=setup:actpass\r\na=mid:video\r\na=sendrecv\r\na=rtcp-mux\r\na=rtpmap:100 VP8/90000\r\n");
        }
        return sdp.toString();
    }

    /** The far end's answer to an offer: the same media and codecs, directions mirrored, its own origin and keys. */
    private static String farAnswer(String offer) {
        StringBuilder sdp = new StringBuilder();
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("o=")) {
                line = "o=- 4242 " + farVersion.incrementAndGet() + " IN IP4 127.0.0.2";
            } else if (line.equals("a=sendonly")) {
                line = "a=recvonly";
            } else if (line.equals("a=recvonly")) {
                line = "a=sendonly";
            } else if (line.startsWith("a=setup:")) {
                line = "a=setup:active";
            } else if (line.startsWith("a=ice-ufrag:")) {
                line = FAR_ICE.trim();
            } else if (line.startsWith("a=ice-pwd:") || line.startsWith("a=fingerprint:")) {
                continue;
            }
            sdp.append(line).append("\r\n");
        }
        return sdp.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
