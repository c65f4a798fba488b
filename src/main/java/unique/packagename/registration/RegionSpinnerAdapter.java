/*
 * Variant of CountrySpinnerAdapter that lists the regions array in place of countries, for
 * ChooseLocationActivity. Its drop-down rows show only the name (text before " (") with a flag,
 * while the collapsed view stays the base's flag-only view.
 */
package unique.packagename.registration;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.logging.Logger;

final class RegionSpinnerAdapter extends CountrySpinnerAdapter {
    private final ChooseLocationActivity activity;

    public RegionSpinnerAdapter(ChooseLocationActivity locationActivity, Context context) {
        super(context);
        this.activity = locationActivity;
    }

    @Override
    protected final void loadCountries(Context context) {
        try {
            countries = context.getResources().getStringArray(R.array.regions);
        } catch (Resources.NotFoundException e) {
            new StringBuilder("RegistrationActivity error loading country spiner entries: ").append(e);
            Logger.warn();
            countries = new String[0];
        }
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.registration_spinner_item, null);
        }
        String country = (String) getItem(position);
        TextView textView = (TextView) convertView.findViewById(R.id.label);
        // Shows the name part only, so "Poland (+48) [PL]" appears as "Poland".
        textView.setText(getCountryName(country));
        setFlag(convertView, country);
        return convertView;
    }
}
