/*
 * Runs the voicemail greeting delete request on its own thread and reports the outcome to the
 * owning manager as DELETE_OK or DELETE_ERROR.
 */
package unique.packagename.voicemail.greeting;

import com.jalvatra.log.Logger;
import unique.packagename.VippieApplication;
import unique.packagename.http.DeleteHttp;
import unique.packagename.http.FullResponse;

final class GreetingDeleteThread extends Thread {

    final GreetingManager manager;

    GreetingDeleteThread(GreetingManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        FullResponse response = FullResponse.empty();
        try {
            DeleteHttp deleteHttp = new DeleteHttp();
            response = deleteHttp.execute(null, null, VippieApplication.getStorage().buildUrl("/voicemail/greeting"), null);
        } catch (Exception e) {
            Logger.error("GreetingManager error delete  ", e);
        }
        // If the request throws, response stays FullResponse.empty(), so only a real status of 200
        // counts as success and anything else is reported as DELETE_ERROR.
        if (response.statusCode == 200) {
            manager.notifyStatus(GreetingManager.Status.DELETE_OK);
        } else {
            manager.notifyStatus(GreetingManager.Status.DELETE_ERROR);
        }
    }
}
