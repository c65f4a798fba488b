/*
 * Sends the device's Firebase token to the account's push endpoint "/pn.ashx" on a fresh thread,
 * and reports the outcome through an optional RegistrationCallback. Disabling sends the literal
 * "NULL" in place of a token. A request counts as successful only when the server replies "200",
 * and only then is the token saved locally as the push registration id.
 */
package unique.packagename.service.cloud;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalvatra.account.Account2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;
import unique.packagename.settings.SettingsManager;

public class PushRegistrar {
    static final String TAG = PushRegistrar.class.getSimpleName();

    public static void register(boolean enable, RegistrationCallback callback) {

        final boolean register = enable;
        String token = "NULL";
        // The token is read on the caller's thread. Only the network post runs on the worker
        // thread.
        if(enable){
            token = FirebaseInstanceId.getInstance().getToken();
        }
        final String tmp = token;
        final RegistrationCallback callback1 = callback;

        Thread th = new Thread(new Runnable()
        {
            public void run()
            {
                boolean result = sendTokenToServer(tmp);
                // The callback runs on the worker thread, so a callback that touches the UI has to
                // post back to the main thread itself. With a null callback the result is simply
                // dropped.
                if (callback1 != null)
                    if (result) {

                        callback1.onSuccess();
                    } else {
                        callback1.onFailure();
                    }
                }
        });
        th.start();
    }

    public static void register(boolean enable) {
        register(enable, null);
    }


    static boolean sendTokenToServer(String token) {
        // The post sends five fields: login, password, token, "t"="p" and "pp"="fcm". The
        // credentials come from the current account settings.
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        Account2 account = VippieApplication.getSettings();
        params.add(new BasicNameValuePair("l", account.getUsername()));
        params.add(new BasicNameValuePair("p", account.getPassword()));
        params.add(new BasicNameValuePair("dt", token));
        params.add(new BasicNameValuePair("t", "p"));
        params.add(new BasicNameValuePair("pp", "fcm"));

        FastPostHttp poster = new FastPostHttp();
        boolean res = false;
        try {
            String rCode = poster.post(params, VippieApplication.getStorage().getUrl("/pn.ashx"));
            // The comparison is exact string equality, so a reply such as "201" or " 200" counts
            // as a failure. A null reply throws inside the try and also returns false.
            if (rCode.equals("200")) {
                SettingsManager sm = VippieApplication.getSettings().registerSipAccount();
                // The sent value (including "NULL" after disabling) is kept under
                // "settings_key_push_reg_id" and then written to the default preferences.
                sm.getSetting("settings_key_push_reg_id").value = token;
                sm.saveToDefaultPreferences();
                res = true;
            }
            Log.i(TAG, "Response: " + rCode);
        } catch (Exception e) {
            Log.e(TAG, "Error registering for push ", e);
        }
        return res;
    }
}
