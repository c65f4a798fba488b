package unique.packagename.settings.preference;

import android.content.Context;
import android.preference.PreferenceActivity.Header;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the settings headers with their title and, when they have one, their summary.
 */
public final class HeaderAdapter extends ArrayAdapter<Header> {

    public HeaderAdapter(Context context, List<Header> headers) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, headers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Header header = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(header.getTitle(getContext().getResources()));
        TextView summary = (TextView) view.findViewById(android.R.id.text2);
        CharSequence text = header.getSummary(getContext().getResources());
        summary.setText(text);
        summary.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return view;
    }
}
