/*
 * Reads and writes voicemail settings with form posts to the /vm.ashx endpoint, carrying the
 * stored login and password. A post with only the credentials fetches the settings as JSON with
 * "em" and "vm" fields, and a post that adds "vm" and "em" updates them. An empty e-mail is sent
 * as the literal "NULL", and "NULL" is read back as empty, so an empty address survives a round
 * trip.
 */
package unique.packagename.features.voicemail;

import com.jalvatra.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;
import unique.packagename.settings.AppSettings;

/**
 * Access methods to fetching the voicemail settings
 * 
 */
public final class VoicemailManager {

    /**
     * Requests settings update on the server based on new settings set by user.
     * 
     * @return http request success
     */
    public static boolean updateVoicemail(VoicemailInfo info) {

        // send vm and email to the server
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
        AppSettings cmngr = VippieApplication.getSettings();

        nvps.add(new BasicNameValuePair("l", cmngr.getLogin()));
        nvps.add(new BasicNameValuePair("p", cmngr.getPassword()));
        nvps.add(new BasicNameValuePair("vm", info.mode));

        String email = info.email;
        // An empty address is sent as the literal "NULL", which fetchVoicemail maps back to an
        // empty string.
        if (email.equals("")) {
            nvps.add(new BasicNameValuePair("em", "NULL"));
        } else {
            nvps.add(new BasicNameValuePair("em", email));
        }

        FastPostHttp http = new FastPostHttp();

        try {
            String response = http.post(nvps, VippieApplication.getStorage().getUrl("/vm.ashx"));
            // Only an exact "200" reply counts as success; any other body returns false.
            boolean success = ("200".equals(response));
            return success;
        } catch (Exception ex) {
            Logger.error("Error setting voicemail attachmend send email ", ex);
            return false;
        }
    }

    /** Requests settings from backend. */
    private static String requestVoicemailResponse() {
        AppSettings cmngr = VippieApplication.getSettings();

        List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);

        nvps.add(new BasicNameValuePair("l", cmngr.getLogin()));
        nvps.add(new BasicNameValuePair("p", cmngr.getPassword()));

        FastPostHttp http = new FastPostHttp();
        // Stays null when the post throws, which fetchVoicemail treats as having no settings.
        String response = null;
        try {
            response = http.post(nvps, VippieApplication.getStorage().getUrl("/vm.ashx"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * @return parsed settings
     */
    public static VoicemailInfo fetchVoicemail() {
        String response = requestVoicemailResponse();
        Logger.verbose();
        VoicemailInfo vmData = null;
        // Null is returned both when no reply arrived and when the reply is not valid JSON or
        // lacks the "em" or "vm" field.
        if (response != null) {

            try {
                JSONObject jsn = new JSONObject(response);
                vmData = new VoicemailInfo();

                String email = jsn.getString("em");
                // Maps the "NULL" marker written by updateVoicemail back to an empty address.
                if ("NULL".equals(email)) {
                    vmData.email = "";
                } else {
                    vmData.email = email;
                }

                vmData.mode = jsn.getString("vm");
            } catch (Exception e) {
                Logger.error("MainVoicemailActivity: problem parsing response", e);
                return null;
            }
        }

        return vmData;
    }
}
