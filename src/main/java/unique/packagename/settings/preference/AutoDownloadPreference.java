/*
 * Preference for when media downloads on their own, stored as one of three enum values. The enum's
 * ordinal is the index into the settings_autodownload string array, so the order of the constants
 * must match the order of the array. After a new value is set or the dialog is closed, the summary
 * is set to the text of the chosen entry.
 */
package unique.packagename.settings.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import betlic.fortis.yungo.R;

public final class AutoDownloadPreference extends EnumListPreference {
    public static enum Type implements ListValue {
        AUTODOWNLOAD_WIFI,
        AUTODOWNLOAD_WIFI_AND_3G,
        AUTODOWNLOAD_NEVER
    }
    
    @Override
    protected final int getEntriesResource() {
        return R.array.settings_autodownload;
    }

    @Override
    protected final int getIndex(ListValue value) {
        // The ordinal works as an index only while the enum order and the string array stay in
        // step.
        return ((Type)value).ordinal();
    }

    @Override
    protected final ListValue[] getValues() {
        return Type.values();
    }

    @Override
    protected final ListValue getDefaultValue() {
        return Type.AUTODOWNLOAD_WIFI;
    }

    public static Type fromIndex(int index) {
        // An index outside 0..2 throws ArrayIndexOutOfBoundsException.
        return Type.values()[index];
    }
    
    @Override
    public final void setTypedValue(@Nullable ListValue value) {
        super.setTypedValue(value);

        // Updates the summary so it shows the text of the value just set.
        initEntries();
    }

    private void initEntries() {
        setSummary(getEntry());
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Updates the summary again after the dialog closes, so it matches whatever entry is now
        // selected.
        initEntries();
    }

    /**
     * The constructor is protected, so only subclasses or classes in this package can create this
     * preference.
     */
    protected AutoDownloadPreference(Context context) {
        super(context);
    }
}
