package unique.packagename.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /** A crash on any thread shows the innermost cause as the title and the whole trace below it. */
    @Test
    public void crashOnAnotherThreadShowsItsRootCauseAndTrace() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CrashHandler handler = new CrashHandler(screen);
        Thread worker = new Thread(() -> handler.uncaughtException(Thread.currentThread(),
                new IllegalStateException("call failed", new java.io.IOException("socket closed"))));
        worker.start();
        worker.join();
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fatal error: socket closed", shadowOf(dialog).getTitle().toString());
        TextView trace = (TextView) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
        assertTrue(trace.getText().toString().startsWith("java.lang.IllegalStateException: call failed"));
    }
}
