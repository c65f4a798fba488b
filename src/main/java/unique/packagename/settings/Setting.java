/*
 * Holds one named setting whose default and current value are both kept as text. Its type code
 * tells SettingsManager whether to store it as a string, boolean or int, and its persistent flag
 * decides whether it is saved and loaded at all.
 */
package unique.packagename.settings;

public final class Setting {

    public static final int SETTING_TYPE_STRING = 1;
    public static final int SETTING_TYPE_BOOL = 2;
    public static final int SETTING_TYPE_INT = 3;

    String key;
    public int type;
    public String defaultValue;
    boolean persistent = true;
    public String value;

    Setting(String key, boolean defaultValue) {
        initialize(key, SETTING_TYPE_BOOL, String.valueOf(defaultValue));
    }

    Setting(String key, String defaultValue) {
        initialize(key, SETTING_TYPE_STRING, defaultValue);
    }

    /**
     * The type is taken as given, so type 1 keeps the number as a string setting and type 3 keeps
     * it as an int setting.
     */
    Setting(String key, int type, int defaultValue) {
        initialize(key, type, String.valueOf(defaultValue));
    }

    /**
     * Unlike the other typed constructors, this one makes the setting memory-only.
     */
    Setting(String key, int defaultValue) {
        initialize(key, SETTING_TYPE_INT, String.valueOf(defaultValue));
        persistent = false;
    }

    Setting(String key, String defaultValue, boolean persistent) {
        initialize(key, SETTING_TYPE_STRING, defaultValue);
        this.persistent = persistent;
    }

    Setting(String key) {
        initialize(key, SETTING_TYPE_BOOL, "false");
        persistent = false;
    }

    private void initialize(String key, int type, String defaultValue) {
        this.key = key;
        this.type = type;
        this.defaultValue = defaultValue;
        value = defaultValue;
    }

    public final void setBooleanValue(boolean newValue) {
        value = String.valueOf(newValue);
    }

    public final void setIntValue(int newValue) {
        value = String.valueOf(newValue);
    }

    public final void setValue(boolean newValue) {
        setBooleanValue(newValue);
    }

    public final void setValue(int newValue) {
        setIntValue(newValue);
    }
}
