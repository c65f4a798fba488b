package unique.packagename.startup;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvatra.log.Logger;

import unique.packagename.crashreport.CrashlyticsInitializer;
import unique.packagename.service.ServiceAutoStarter;
import unique.packagename.settings.SettingsManagerImpl;

/**
 * Started by VippieApplication.onCreate: reads (and upgrades) the saved settings off the main
 * thread, then starts crash reporting tagged with the account's names, and the SIP monitoring when
 * the account can register, as after a reboot or a process restart.
 */
public final class StartupTask extends AsyncTask<Void, Void, Void> {
    private final Context context;

    public StartupTask(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SettingsManagerImpl.getInstance();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Logger.info();
        new CrashlyticsInitializer(context).initialize();
        ServiceAutoStarter.startServiceIfReady(context);
    }
}
