/*
 * Deprecated helpers for the profile email and username. Two of them read and write the email in
 * the shared profile store. The other two post the stored account credentials with a value to the
 * profile service and return its reply.
 */
package unique.packagename.features.profile;

import com.jalvatra.account.Account2;
import com.jalvatra.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;
import unique.packagename.util.DateFormatter;

@Deprecated
public final class ProfileUtils {

    private final static DateFormatter DATE_FORMAT = new DateFormatter("yyyy-MM-dd");

    public static void storeValue(final String value) {
        // Writes through an editor and commits at once, so the value replaces the email held in
        // the store.
        UserProfileManager.getInstance().edit().setEmail(value).commit();
    }

    public static String getCachedValue() {
        return UserProfileManager.getInstance().getEmail();
    }

    /**
     * Posts l, p and em to /pd.ashx and parses the reply as an int. Any exception, including a
     * non-numeric reply such as "OK", returns 0, so a reply of 0 looks the same as a failure.
     */
    public static int checkEmailStatus(final String email) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
        final Account2 settings = VippieApplication.getSettings();
        nameValuePairs.add(new BasicNameValuePair("l", settings.getLogin()));
        nameValuePairs.add(new BasicNameValuePair("p", settings.getPassword()));
        nameValuePairs.add(new BasicNameValuePair("em", email));

        FastPostHttp postHttp = new FastPostHttp();
        try {
            final int emailState = Integer.parseInt(postHttp.post(nameValuePairs,
                                                   VippieApplication.getStorage().buildUrl("/pd.ashx")));
            Logger.trace();
            return emailState;
        } catch (final Exception e) {
            Logger.error(e);
            return 0;
        }
    }

    /**
     * Posts l, p and un to /un.ashx and returns the raw reply without parsing it; an exception
     * from the post is not caught here.
     */
    public static String checkUsername(final String query) {
        final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        final Account2 settings = VippieApplication.getSettings();
        nameValuePairs.add(new BasicNameValuePair("l", settings.getLogin()));
        nameValuePairs.add(new BasicNameValuePair("p", settings.getPassword()));
        nameValuePairs.add(new BasicNameValuePair("un", query));
        FastPostHttp postHttp = new FastPostHttp();
        String result = postHttp.post(nameValuePairs,
                VippieApplication.getStorage().buildUrl("/un.ashx"));
        Logger.trace();
        return result;
    }

}
