/*
 * Produces device identifiers. getUdid takes ANDROID_ID, or getDeviceIdentifier when that fails
 * isInvalidId, hashes it with a fixed suffix, inserts hyphens to look like a UUID, and caches the
 * result for the process. getDeviceIdentifier tries, in order, the telephony device ID,
 * Build.SERIAL, Build.ID and ANDROID_ID, and finally a random 64-bit hex value kept in private
 * preferences so that it stays the same across runs.
 */
package unique.packagename.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.SecureRandom;

import unique.packagename.VippieApplication;
import unique.packagename.util.StringUtils;
import com.jalvatra.logging.Logger;

public final class DeviceId {
    /**
     * Computed on the first getUdid call and reused for the rest of the process.
     */
    private static String cachedUdid;

    public static String getUdid() {
        if (cachedUdid == null) {
            String s;
            Context appContext = VippieApplication.getAppContext();
            s = getAndroidId(appContext);
            if (isInvalidId(s)) {
                s = getDeviceIdentifier(appContext);
            }
            s = StringUtils.hash(s + "ExampleApp");
            // Format the hash like a UUID
            StringBuilder sb = new StringBuilder(s);
            // Each position accounts for the hyphens already inserted; a 32-character hash would
            // come out as groups of 8-4-4-4-12.
            sb.insert(8, "-");
            sb.insert(13, "-");
            sb.insert(18, "-");
            sb.insert(23, "-");
            cachedUdid = sb.toString();
        }
        return cachedUdid;
    }

    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceIdentifier(Context app) {
        TelephonyManager tManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        String device_id = tManager.getDeviceId();
        // The telephony ID is only checked for null; the later fallbacks must also pass
        // isInvalidId.
        if (device_id == null) {
            // Below Gingerbread device_id stays null, and isInvalidId sends it on to Build.ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                device_id = Build.SERIAL;
            if (isInvalidId(device_id)) {
                device_id = Build.ID;
                if (isInvalidId(device_id)) {
                    device_id = getAndroidId(app);
                    if (isInvalidId(device_id)) {
                        SharedPreferences prefs = app.getSharedPreferences("pref.udid.random", Context.MODE_PRIVATE);
                        device_id = prefs.getString("random_udid", "");
                        // A random value stored earlier is reused; one is generated only when
                        // nothing is stored.
                        if (StringUtils.isEmpty(device_id)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            SecureRandom secureRandom = new SecureRandom();
                            // Hex without leading zeros, so it can have fewer than 16 digits.
                            device_id = new BigInteger(64, secureRandom).toString(16);
                            editor.putString("random_udid", device_id);
                            editor.commit();
                            Logger.info();
                        }
                    }
                }
            }
        }
        return device_id;
    }

    private static boolean isInvalidId(String id) {
        // Rejects null, this one listed value, and anything shorter than 15 characters.
        return id == null || id.equals("9774d56d682e549c") || id.length() < 15;
    }

}
