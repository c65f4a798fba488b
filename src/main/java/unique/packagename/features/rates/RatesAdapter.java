/*
 * Backs a rate list with RateItem rows, each showing a destination and its rate. The owning screen
 * assigns items directly and then calls notifyDataSetChanged. A null list counts as empty.
 */
package unique.packagename.features.rates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import java.util.ArrayList;

public final class RatesAdapter extends BaseAdapter {

  private LayoutInflater inflater;
  ArrayList<RateItem> items;
  

  public RatesAdapter(Context context) {

    inflater = LayoutInflater.from(context);
  }


  public final int getCount() {
    // items is null until the first result arrives, and that case reports zero rows.
    return items != null ? items.size() : 0;
  }

  public final Object getItem(int i) {
    return items.get(i);
  }

  public final long getItemId(int i) {
    return 0L;
  }
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    // A fresh row is inflated on every call and convertView is not reused, so each row always
    // shows the current item's text.
    convertView = inflater.inflate(R.layout.rates_list_row, null);
    TextView country = (TextView) convertView.findViewById(R.id.rate_row_country);
    TextView rate = (TextView) convertView.findViewById(R.id.rate_row_rate);

    country.setText(items.get(position).destination);
    rate.setText(items.get(position).rate);

    return convertView;
  }
}
