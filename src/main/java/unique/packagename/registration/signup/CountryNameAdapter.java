/*
 * Shows the collapsed state of a country spinner with the name getCountryName returns for the
 * selected item string and a flag applied by setFlag, reusing the passed view when there is one.
 */
package unique.packagename.registration.signup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.registration.CountrySpinnerAdapter;

public final class CountryNameAdapter extends CountrySpinnerAdapter {
	public CountryNameAdapter(Context context) {
		super(context);
	}

	@Override
	protected final View getClosedView(int position, View spinnerItem) {
		if (spinnerItem == null) {
			spinnerItem = LayoutInflater.from(context).inflate(R.layout.sign_up_login_spinner_item_closed, null);
		}
		// The same item string drives both the name text and the flag, so the two always match the
		// selected position.
		String isoCode = (String) getItem(position);
		((TextView) spinnerItem.findViewById(R.id.country_name)).setText(getCountryName(isoCode));
		setFlag(spinnerItem, isoCode);

		return spinnerItem;
	}
}
