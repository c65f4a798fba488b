/*
 * Lists vibration choices backed by the Type enum. Entries come from the vibration_strings array,
 * which must hold exactly one string per constant or the parent constructor throws. Stored values
 * are ordinals in text form, and getType turns the stored text back into a Type, falling back to
 * TYPE_DEFAULT when nothing matches.
 */
package unique.packagename.settings.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import betlic.fortis.yungo.R;

public class VibrationPreference extends EnumListPreference {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VibrationPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VibrationPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VibrationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VibrationPreference(Context context) {
        super(context);
    }

    @Override
    protected int getEntriesResource() {
        return R.array.vibration_strings;
    }

    @Override
    protected int getIndex(ListValue value) {
        // Ordinals give entry values "0" to "3" in declaration order, so reordering the constants
        // changes what stored values mean.
        return ((Type) value).ordinal();
    }

    @Override
    protected ListValue[] getValues() {
        return Type.values();
    }

    @Override
    protected ListValue getDefaultValue() {
        return Type.TYPE_DEFAULT;
    }

    /**
     * index must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static Type fromIndex(int index) {
        return Type.values()[index];
    }

    /**
     * The chosen type, as PopupNotificationPreference.initEntries gives its own.
     */
    public final Type initEntries() {
        return getType();
    }

    public Type getType() {
        // An unset or unknown stored value yields TYPE_DEFAULT through findValue.
        return (Type) findValue(getValue());
    }

    public enum Type implements ListValue{
        TYPE_OFF(new long[]{0, 0, 0}),
        TYPE_DEFAULT(new long[]{0, 400, 400 }),
        TYPE_SHORT(new long[]{0, 300, 300, 300, 300}),
        TYPE_LONG(new long[]{0, 600, 600, 600, 600});

        long[] vibrationTimeParrent;

        Type(long[] vibrationTimeParrent) {
            this.vibrationTimeParrent = vibrationTimeParrent;
        }

        /**
         * Returns the enum's own array, so a change made by a caller is seen by every later
         * reader.
         */
        public long[] getVibrationTime() {
            return vibrationTimeParrent;
        }
    }
}
