package com.jalvatra.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipUri;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.SessionDescriptionParser;

import unique.packagename.SipTestSupport;
import unique.packagename.http.BackendRule;
import unique.packagename.sip.SipManager;

/**
 * An outgoing call placed through SipService reaches the engine, and its state changes come
 * back through the CALLSTATE broadcasts to SipRTCClient and its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class SipCallTest {

    @Rule
    public final BackendRule server = new BackendRule();

    @Test
    public void outgoingCallRings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SipTestSupport.startRegistered(app, server, "600100200");
        final List<Integer> states = new CopyOnWriteArrayList<Integer>();
        SipRTCClient client = new SipRTCClient(app, new CallEventListener() {
            public void onStatusChanged(int callId, int status) { }
            public void onCallConfigReceived(CallConfig callConfig) { }
            public void onCallStarted(ISipCall sipCall) { }
            public void onCallConnected(ISipCall sipCall) { }
            public void onCallMediaChanged(ISipCall call, int oldState, int newState, boolean more) {
                states.add(newState);
            }
            public void onMessageReceived(JSONObject parsed) { }
            public boolean handleSdpAnswer(int callId, SessionDescriptionParser parser) {
                return true;
            }
            public void onCallEnded(ISipCall sipCall) { }
        });

        final SipCall call = new SipCall(-1, new SipUri("1002"), null, 1, false);
        assertTrue(call.start() >= 0);
        client.addCall(call);
        SipTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return call.isEarly();
            }
        });

        // CALLING (1), then EARLY (3) with the ringing status.
        assertEquals(Arrays.asList(1, 3), states.subList(states.size() - 2, states.size()));
    }
}
