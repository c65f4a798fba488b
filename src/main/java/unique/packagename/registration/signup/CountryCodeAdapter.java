/*
 * Shows the collapsed state of a country spinner as a plus sign followed by whatever parseDialCode
 * returns for the selected item string. The open dropdown rows come from CountrySpinnerAdapter.
 */
package unique.packagename.registration.signup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.registration.CountrySpinnerAdapter;

public final class CountryCodeAdapter extends CountrySpinnerAdapter {

	public CountryCodeAdapter(Context context) {
		super(context);
	}

	@Override
	protected final View getClosedView(int position, View spinnerItem) {
		// A recycled view is reused as it is; the closed layout is inflated only when no view is
		// passed in.
		if (null == spinnerItem) {
			spinnerItem = LayoutInflater.from(context).inflate(R.layout.sign_up_number_spinner_item_closed, null);
		}

		String countryCode = "+" + parseDialCode((String) getItem(position));

		TextView ccText = ((TextView) spinnerItem.findViewById(R.id.country_code));
		ccText.setText(countryCode);
		return spinnerItem;
	}
}
