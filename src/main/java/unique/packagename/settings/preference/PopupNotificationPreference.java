/*
 * Preference that decides when a popup notification is shown: never, only when the screen is on,
 * only when it is off, or always. Each value's enum ordinal is its index into the
 * popup_notification_strings array, so the constants and the array must stay in the same order.
 * initEntries gives the current setting back as a Type.
 */
package unique.packagename.settings.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import betlic.fortis.yungo.R;

public class PopupNotificationPreference extends EnumListPreference{

	/**
	 * Marked for Lollipop, since the four-argument Preference constructor it calls exists from
	 * that API level on.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PopupNotificationPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PopupNotificationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PopupNotificationPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PopupNotificationPreference(Context context) {
		super(context);
	}

	@Override
	protected final int getEntriesResource() {
		return R.array.popup_notification_strings;
	}
	
	/**
	 * Looks up the stored value with findValue and casts the result to Type. The name aside, it
	 * does not change the entries or the summary.
	 */
	public final Type initEntries(){
		Type searchedType = (Type)findValue(getValue());
		return searchedType;
	}
	
	public static enum Type implements ListValue{
		/**
		 * The order of the constants gives their ordinals 0 to 3, which must match the order of
		 * the entries in the string array.
		 */
		TYPE_NO_POPUP, TYPE_ONLY_WHEN_SCREEN_ON, TYPE_ONLY_WHEN_SCREEN_OFF, TYPE_ALWAYS_SHOW_POPUP
	}
	
	@Override
	protected final int getIndex(ListValue val) {
		return ((Type)val).ordinal();
	}

	@Override
	protected final ListValue[] getValues() {
		return Type.values();
	}

	@Override
	protected final ListValue getDefaultValue() {
		// A value of no popup is used until the user picks something else.
		return Type.TYPE_NO_POPUP;
	}
	
	public static Type fromIndex(int idx){
		// Valid indexes are 0 to 3, and any other value throws ArrayIndexOutOfBoundsException.
		return Type.values()[idx];
	}

}
