/*
 * Stand-in for the SIP engine maker's native pjsip stack (libpjsip.so through JNI, not served).
 * It keeps the account's registration, the calls, the sent messages and the published presence
 * in memory and reports back through the PjsipEventListener, on its own event thread as the
 * native stack does. Nothing goes over a network and no audio is played: a call is placed and
 * rings (CALLING, then EARLY with 180) until it is answered, held or hung up through this class;
 * a message is accepted with 200.
 */
package com.jalvatra.pjsipwrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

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
    }

    /** Adds (or replaces) the one account; returns its id. */
    public static synchronized int addAccount(String user, String password, String host, int port) {
        accountUser = user;
        accountHost = port > 0 ? host + ":" + port : host;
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

    /** Hold and re-INVITE change no call state here; the media is local. */
    public static synchronized boolean hold(int callId, boolean hold) {
        return calls.containsKey(callId);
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

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
