package unique.packagename.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    @Test
    public void savedSettingsComeBackInTheNextStoreButInMemoryOnesDoNot() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsManager settings = new SettingsManager(context, "settings_0");
        settings.getSetting("settings_key_user_name").value = "4812345";
        settings.getSetting("settings_key_bluetooth").setValue(true);
        settings.getSetting("settings_key_tunnel_current").setValue(3);
        settings.getSetting("settings_key_sip_instance").value = "instance";
        settings.saveToDefaultPreferences();

        SettingsManager loaded = new SettingsManager(context, "settings_0");

        assertEquals("4812345", loaded.getSetting("settings_key_user_name").value);
        assertEquals("true", loaded.getSetting("settings_key_bluetooth").value);
        assertEquals("3", loaded.getSetting("settings_key_tunnel_current").value);
        assertEquals("", loaded.getSetting("settings_key_sip_instance").value);
        assertEquals("5060", loaded.getSetting("settings_key_sip_port").value);
    }
}
