/*
 * Maps a fixed set of ListValue constants onto a ListPreference. Each constructor fills the
 * entries from a string-array resource and the entry values from getIndex, so the stored
 * preference string is a number in text form. findValue turns a stored string back into a
 * constant, and setTypedValue writes one. Subclasses supply the resource, the constants, their
 * index and a fallback.
 */
package unique.packagename.settings.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.ListPreference;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public abstract class EnumListPreference extends ListPreference {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EnumListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initEntries();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EnumListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEntries();
    }

    public EnumListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEntries();
    }

    public EnumListPreference(Context context) {
        super(context);
        initEntries();
    }

    /**
     * Runs while the superclass constructor is still executing, before any subclass field
     * initialisers, so the abstract getters must not depend on subclass instance state. Example:
     * four constants with indexes 0 to 3 give entry values "0", "1", "2", "3".
     */
    private void initEntries() {
        setEntries(getContext().getResources().getStringArray(getEntriesResource()));
        ListValue[] values = getValues();

        if (getEntries().length != values.length) {
            throw new IllegalArgumentException("Values and entries length must be the same. Entries: " + getEntries().length + " values: " + values.length);
        }

        String[] strValues = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strValues[i] = String.valueOf(getIndex(values[i]));
        }

        setEntryValues(strValues);
    }

    protected abstract int getEntriesResource();

    protected abstract int getIndex(ListValue value);

    protected abstract ListValue[] getValues();

    protected abstract ListValue getDefaultValue();

    /**
     * Linear search over the text form of each index. An unknown or null value returns
     * getDefaultValue rather than null.
     */
    protected final ListValue findValue(String value) {
        ListValue[] values = getValues();
        for (int i = 0; i < values.length; i++) {
            if(String.valueOf(getIndex(values[i])).equals(value)) {
                return values[i];
            }
        }

        return getDefaultValue();
    }

    /**
     * A null argument leaves the stored value unchanged.
     */
    public void setTypedValue(@Nullable ListValue typedValue) {
        if (typedValue != null) {
            setValue(String.valueOf(getIndex(typedValue)));
        }
    }

    @Deprecated
    @Override
    public String getValue() {
        return super.getValue();
    }

    @Deprecated
    @Override
    public void setValue(String value) {
        super.setValue(value);
    }
}
