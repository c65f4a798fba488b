package unique.packagename.util;

import android.os.Build;

import org.webrtc.PeerConnection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import unique.packagename.VippieApplication;
import unique.packagename.util.imageloader.AppImageLoader.TypePhoto;

/**
 * Shared date formats of the backend's JSON and presence bodies, app-wide defaults and device
 * facts.
 */
public final class DateFormats {

    /** Default of the balance web page setting. */
    public static final String WEB_ADDRESS = "https://www.service.example/";

    public static final TypePhoto DEFAULT_TYPE_PHOTO = TypePhoto.INITIALS_CIRCLE;
    /** Stored by its ordinal as the default of the "type_photo" setting. */
    public static final TypePhoto DEFAULT_PHOTO_TYPE = DEFAULT_TYPE_PHOTO;

    /** ICE servers for calls beside the ones from the settings; none are configured. */
    public static final List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();

    /** Display name prefixes that EventData strips ("int" becomes "+"). */
    public static final String[] prefixes = {"int"};

    /** Server date-times of history events, e.g. "2024-05-01 13:45:10" (UTC). */
    public static final SimpleDateFormat dateFormat = utc("yyyy-MM-dd HH:mm:ss");
    /** Group chat avatar and video change times. */
    public static final SimpleDateFormat timeFormat = utc("yyyy-MM-dd HH:mm:ss");
    /** Group chat thread times, ISO 8601 with 'T'. */
    public static final SimpleDateFormat isoDate = utc("yyyy-MM-dd'T'HH:mm:ss");
    /** Avatar timestamps of the profile. */
    public static final SimpleDateFormat timestamp = utc("yyyy-MM-dd'T'HH:mm:ss");
    /** Avatar change time sent in presence bodies. */
    public static final SimpleDateFormat timestampFormat = utc("yyyy-MM-dd'T'HH:mm:ss");

    private DateFormats() {
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The app's version name, "" when it can't be read. */
    public static String getVersionName() {
        return VippieApplication.getAppVersionName();
    }

    public static CpuInfo getCpuInfo() {
        return new CpuInfo(Build.SUPPORTED_ABIS);
    }

    public static final class CpuInfo {
        public final boolean isArmV7;

        CpuInfo(String[] abis) {
            boolean armV7 = false;
            for (String abi : abis) {
                armV7 |= "armeabi-v7a".equals(abi);
            }
            isArmV7 = armV7;
        }
    }
}
