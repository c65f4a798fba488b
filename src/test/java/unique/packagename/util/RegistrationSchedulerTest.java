package unique.packagename.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RegistrationSchedulerTest {

    @Test
    public void aScheduledRegistrationIsRequestedOnceWhenItsAlarmGoesOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Boolean> requests = new ArrayList<Boolean>();
        RegistrationScheduler scheduler = new RegistrationScheduler(app);
        scheduler.setListener(new BooleanCallback() {
            @Override
            public void onChanged(boolean value) {
                requests.add(value);
            }
        });

        scheduler.onFailure();
        scheduler.schedule(1000L);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());

        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(app.getMainLooper()).idle();
        assertEquals(1, requests.size());
        assertEquals(true, requests.get(0));

        // the receiver is gone with the alarm, and a new registration can be scheduled
        app.sendBroadcast(new android.content.Intent(RegistrationScheduler.ACTION));
        shadowOf(app.getMainLooper()).idle();
        assertEquals(1, requests.size());
        scheduler.schedule(1000L);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
