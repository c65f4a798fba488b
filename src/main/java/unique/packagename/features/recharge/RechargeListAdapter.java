/*
 * Renders the recharge amounts as clickable rows, and tapping a row starts a purchase of that
 * position. A priced entry shows a fixed label and its amount with a currency symbol. A
 * description-only entry shows its text. The last row gets a rounded bottom background and extra
 * padding.
 */
package unique.packagename.features.recharge;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.features.balance.CurrencyFormatter;

final class RechargeListAdapter extends ArrayAdapter<RechargeAmount> {
	private final RechargeAmount[] items;
	final InAppPurchaseFragmentActivity activity;

	public RechargeListAdapter(InAppPurchaseFragmentActivity activity,
			Context context, RechargeAmount[] array) {
		super(context, R.layout.recharge_list_row, array);
		this.activity = activity;
		this.items = array;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep the styled last row from being recycled into ordinary rows: the last
		// position is type 1, and every other position is type 0.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (this.items != null && position == this.items.length - 1) ? 1 : 0;
	}

	@Override
	public final View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.recharge_list_row, null);
		}
		if (this.items != null) {
			if (position == this.items.length - 1) {
				view.setBackgroundResource(R.drawable.rectangle_bottom_cornenrs_radius);
				Resources r = activity.getResources();
				float density = r.getDisplayMetrics().density;
				// Converts dp to pixels with rounding: at density 1.5, 20 dp gives 30.5, which is
				// cast to 30, and 8 dp gives 12.5, which is cast to 12.
				int paddingLeft = (int) ((20 * density) + 0.5f);
				int paddingTop = (int) ((8 * density) + 0.5f);
				int paddingRight = (int) ((20 * density) + 0.5f);
				int paddingBottom = (int) ((8 * density) + 0.5f);

				view.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);
			}

			final RechargeAmount item = this.items[position];
			if (item != null) {
				final TextView desc = (TextView) view
						.findViewById(R.id.recharge_row_desc);
				final TextView value = (TextView) view
						.findViewById(R.id.recharge_row_value);

				if (item.amount != null) {
					desc.setText(activity.getText(R.string.recharge_entry_text));

					String valueString = InAppPurchaseFragmentActivity.integerFormat
							.format(item.amount);

					valueString = CurrencyFormatter.withSymbol(valueString);

					value.setText(valueString);
				} else if (item.description != null) {
					desc.setText(item.description);
					value.setText("");
				} else {
					desc.setText("");
					value.setText("");
				}
			}
			// The listener captures this position, so a recycled view gets a new listener on each
			// bind.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					activity.purchaseItem(position);
				}
			});
		}
		return view;
	}
}
