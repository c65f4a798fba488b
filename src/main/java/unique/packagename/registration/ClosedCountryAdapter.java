/*
 * Country adapter whose collapsed spinner view shows the country name and its flag, using a label
 * layout in place of the base class's flag-only closed layout; drop-down rows still come from
 * CountrySpinnerAdapter.
 */
package unique.packagename.registration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import betlic.fortis.yungo.R;

public final class ClosedCountryAdapter extends CountrySpinnerAdapter {
    private int textColor = -2;

    public ClosedCountryAdapter(Context context) {
        super(context);
    }

    @Override
    public final View getClosedView(int idx, View convertView) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.registration_spinner_item_closed_label, null);
        }

        // getCountryName cuts the item at " (", so "Poland (+48) [PL]" shows as "Poland".
        final String country = countries[idx];
        TextView textView = (TextView) convertView.findViewById(R.id.label);
        textView.setText(getCountryName(country));
        if (textColor > -2)
            textView.setTextColor(textColor);
        setFlag(convertView, country);
        return convertView;
    }
}
