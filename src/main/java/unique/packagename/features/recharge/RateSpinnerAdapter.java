/*
 * Reuses the country spinner to show recharge rates. When a rate list is set, its entries' texts
 * replace the inherited items and count. Each closed row then renders the item as a country name
 * with its flag.
 */
package unique.packagename.features.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import java.util.ArrayList;

import com.jalvatra.logging.Logger;
import unique.packagename.registration.CountrySpinnerAdapter;

public final class RateSpinnerAdapter extends CountrySpinnerAdapter {
	ArrayList<RateItem> rateItems;

	public RateSpinnerAdapter(Context context) {
		super(context);
	}

	@Override
	protected final View getClosedView(int position, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.registration_spinner_item_recharge, null);
		}
		final String country = (String) getItem(position);
		final TextView textView = (TextView) convertView
				.findViewById(R.id.label);
		textView.setText(getCountryName(country));
		setFlag(convertView, country);
		StringBuilder builder = new StringBuilder("Rate Spinner: ");
		builder.append(textView.getText());
		Logger.logTrace();
		return convertView;
	}

	@Override
	public final Object getItem(int position) {
		// A non-empty rate list supplies the item texts. An empty but set list falls back to the
		// parent's item, while getCount already reports zero for it.
		return rateItems != null && rateItems.size() > 0 ? rateItems
				.get(position).text : super.getItem(position);
	}

	@Override
	public final int getCount() {
		return rateItems != null ? rateItems.size() : super.getCount();
	}

}
