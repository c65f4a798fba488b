package unique.packagename.settings;

import android.content.Context;

import java.io.File;

import com.jalvatra.core.Account2;

/**
 * Application settings on top of Account2, implemented by SettingsManagerImpl.
 */
public interface AppSettings extends Account2 {

    boolean isBluetoothEnabled();

    SettingsManager getPreferenceStore();

    boolean isWasRegistered();

    void markWasRegistered();

    File getZidFile(Context context);

    String getOwnMsisdnPrefix();

    boolean isTurnFromApiDisabled();
}
