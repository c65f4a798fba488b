/*
 * Shows the closed country spinner with the profile screen's own row layout, reusing
 * CountrySpinnerAdapter's country list, names and flags.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.registration.CountrySpinnerAdapter;

public final class ProfileSpinnerAdapter extends CountrySpinnerAdapter {

	public ProfileSpinnerAdapter(Context context) {
		super(context);
	}

	@Override
	protected final View getClosedView(int position, View convertView) {

		View spinnerView = convertView;

		// A recycled row is reused as it is; only a missing one is inflated.
		if (spinnerView == null) {

			LayoutInflater inflater = LayoutInflater.from(context);
			spinnerView = inflater.inflate(R.layout.registration_spinner_item_profile, null);

		}

		// The position indexes the inherited ISO code array, which drives both the label and the
		// flag.
		final String iso = countries[position];
		TextView spinnerTextVIew = (TextView) spinnerView.findViewById(R.id.label);
		spinnerTextVIew.setText(getCountryName(iso));

		setFlag(spinnerView, iso);

		return spinnerView;

	}

}
