package unique.packagename.util;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A CursorAdapter over event rows that puts a date row (view type 0) before the first event of
 * each day. The day text comes from formatDate, given the row's "timestamp" column (index 8 of the
 * events projection) as text; a new date row starts wherever that text changes. Date rows can't be
 * clicked and getItem returns null for them.
 */
public abstract class BaseCursorAdapter extends CursorAdapter {
    private static final int TIMESTAMP_COLUMN = 8;

    /** Per list position: the cursor row, or -1 for a date row. */
    private final List<Integer> rows = new ArrayList<Integer>();
    private final List<String> dates = new ArrayList<String>();

    public BaseCursorAdapter(Context context) {
        super(context, null, 0);
    }

    /** The text of the date row for a timestamp (epoch milliseconds as text). */
    public abstract String formatDate(Object timestamp);

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = super.swapCursor(newCursor);
        buildRows();
        return old;
    }

    @Override
    public void notifyDataSetChanged() {
        buildRows();
        super.notifyDataSetChanged();
    }

    private void buildRows() {
        rows.clear();
        dates.clear();
        Cursor cursor = getCursor();
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        String last = null;
        for (int row = 0; cursor.moveToPosition(row); row++) {
            String date = formatDate(cursor.getString(TIMESTAMP_COLUMN));
            if (date != null && !date.equals(last)) {
                rows.add(-1);
                dates.add(date);
                last = date;
            }
            rows.add(row);
            dates.add(null);
        }
    }

    private boolean isDateRow(int position) {
        return rows.get(position) < 0;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return isDateRow(position) ? null : super.getItem(rows.get(position));
    }

    @Override
    public long getItemId(int position) {
        return isDateRow(position) ? -1 - position : super.getItemId(rows.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return isDateRow(position) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isDateRow(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isDateRow(position)) {
            return super.getView(rows.get(position), convertView, parent);
        }
        TextView dateView = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        dateView.setGravity(Gravity.CENTER);
        int padding = Math.round(8 * parent.getResources().getDisplayMetrics().density);
        dateView.setPadding(padding, padding, padding, padding);
        dateView.setText(dates.get(position));
        return dateView;
    }
}
