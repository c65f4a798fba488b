/*
 * Replaces the voicemail greeting in two steps on a background thread. It first sends a delete to
 * the greeting endpoint and reports DELETE_OK or DELETE_ERROR. It then posts the file as a single
 * multipart part to the same URL and reports UPLOAD_OK or UPLOAD_ERROR. The upload runs whatever
 * the delete returned, so a listener receives two statuses for each upload.
 */
package unique.packagename.voicemail.greeting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.jalvatra.log.Logger;
import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarInfo;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.http.DeleteHttp;
import unique.packagename.http.FullResponse;

public final class GreetingUploadThread extends Thread {

    final GreetingManager manager;
    final File file;

    public GreetingUploadThread(GreetingManager manager, File file) {
        super();
        this.manager = manager;
        this.file = file;
    }

    @Override
    public final void run() {
        // Remove the existing greeting before uploading the new one
        FullResponse response = FullResponse.empty();
        try {
            DeleteHttp deleteHttp = new DeleteHttp();
            response = deleteHttp.execute(null, null, VippieApplication.getStorage().buildUrl("/voicemail/greeting"), null);
        } catch (Exception e) {
            Logger.error("GreetingManager error delete  ", e);
        }
        if (response.statusCode == 200) {
            manager.notifyStatus(GreetingManager.Status.DELETE_OK);
        } else {
            manager.notifyStatus(GreetingManager.Status.DELETE_ERROR);
        }

        File file = this.file;
        List<AvatarInfo> mimes = new ArrayList<>(1);
        // The single part carries the file's absolute path, the "audio/wav" type and the label
        // "datafile".
        mimes.add(new AvatarInfo(file.getAbsolutePath(), "audio/wav", "datafile"));
        String count =
                AvatarManager.sendMultipart(
                        mimes, VippieApplication.getStorage().buildUrl("/voicemail/greeting"), new ArrayList(), false);
        // sendMultipart's result is compared as text, and only the exact string "200" is reported
        // as UPLOAD_OK.
        if (count.equals("200")) {
            manager.notifyStatus(GreetingManager.Status.UPLOAD_OK);
        } else {
            manager.notifyStatus(GreetingManager.Status.UPLOAD_ERROR);
        }

    }
}
