/*
 * Starts Crashlytics and its NDK kit through Fabric, then tags crash reports with the account's
 * display name as the user identifier and its username as the user name.
 */
package unique.packagename.crashreport;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.jalvatra.account.Account2;

import io.fabric.sdk.android.Fabric;

import unique.packagename.VippieApplication;

public final class CrashlyticsInitializer implements CrashReporter
{
    private final Context context;

    public CrashlyticsInitializer(Context context)
    {
        this.context = context;
    }

    @Override
    public final void initialize()
    {
        Fabric.with(this.context, new Crashlytics(), new CrashlyticsNdk());

        Account2 account = VippieApplication.getSettings();
        String displayName = account.getDisplayName();
        String username = account.getUsername();

        // An empty display name or username is replaced by a fixed placeholder string; a null
        // value passes through, since "".equals(null) is false.
        if("".equals(displayName))
        {
            displayName = "startingDisplayname";
        }

        if("".equals(username))
        {
            username = "startingUsername";
        }

        Crashlytics.setUserIdentifier(displayName);
        Crashlytics.setUserName(username);
    }
}
