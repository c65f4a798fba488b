package unique.packagename.widget.draglist;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;

/**
 * An ItemView for checkable rows: the list's check state is handed to the row inside.
 */
final class CheckableItemView extends ItemView implements Checkable {

    CheckableItemView(Context context) {
        super(context);
    }

    private Checkable row() {
        View child = getChildAt(0);
        return child instanceof Checkable ? (Checkable) child : null;
    }

    @Override
    public void setChecked(boolean checked) {
        if (row() != null) {
            row().setChecked(checked);
        }
    }

    @Override
    public boolean isChecked() {
        return row() != null && row().isChecked();
    }

    @Override
    public void toggle() {
        if (row() != null) {
            row().toggle();
        }
    }
}
