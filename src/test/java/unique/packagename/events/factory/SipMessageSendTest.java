package unique.packagename.events.factory;

import android.app.Application;

import com.jalvatra.sip.SipUri;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unique.packagename.events.data.MessageEventData;
import unique.packagename.SipTestSupport;
import unique.packagename.http.BackendRule;
import unique.packagename.sip.SipManager;

/**
 * A chat message handed to its factory goes out through SipService and the engine, and its
 * status comes back through PjsipEventHandler as sent (state 1).
 */
@RunWith(RobolectricTestRunner.class)
public class SipMessageSendTest {

    @Rule
    public final BackendRule server = new BackendRule();

    @Test
    public void messageComesBackAsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SipTestSupport.startRegistered(app, server, "600100200");
        final MessageEventData message = MessageEventData.createMessage(new SipUri("1002").toFormattedUri(), "hello", null);
        message.confId = "c-1";
        message.state = 0;

        new MessageEventFactory().prepare(app, message);

        SipTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return message.state == 1;
            }
        });
    }
}
