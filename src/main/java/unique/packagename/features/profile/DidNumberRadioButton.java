/*
 * Radio button that shows a number with two leading spaces and an optional plus sign, while
 * getText hands back the bare number.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.widget.RadioButton;

final class DidNumberRadioButton extends RadioButton {
	final UserDidNumberActivity activity;

	public DidNumberRadioButton(final UserDidNumberActivity activity, final Context context) {
		super(context);
		this.activity = activity;
	}
	
	public final void setDisplayNumber(final String number, final boolean countryHasPlus) {
		super.setText("  " + (countryHasPlus ? "+" + number : number));		
	}
	
	public final void setDisplayNumber(final String number) {
		setDisplayNumber(number, false);
	}

	public final CharSequence getText() {
		final String result = super.getText().toString().trim();
		// For a displayed "  +4412", trimming gives "+4412" and the plus is cut, returning "4412";
		// only one leading plus is removed.
		return result.startsWith("+") ? result.substring(1) : result;
	}
}
