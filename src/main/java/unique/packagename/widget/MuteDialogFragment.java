/*
 * Shows a mute dialog with a list of mute choices, a checkbox, and OK and Cancel buttons. Small
 * listener classes write the list pick into selectedIndex and the checkbox state into checked,
 * tint the buttons once the dialog shows, and call listener from either button before dismissing.
 * The listener is cleared whenever the dialog is dismissed, cancelled or destroyed, so a caller
 * has to set it on each new instance before showing it.
 */
package unique.packagename.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import betlic.fortis.yungo.R;

public final class MuteDialogFragment extends DialogFragment{

    /**
     * Public and written directly by callers; while it is null, button presses report nothing.
     */
    public MuteOptionListener listener;
    /**
     * Stays -1 until a list row is tapped.
     */
    public int selectedIndex = -1;
    public boolean checked = false;

    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.mute_chat_label)
                .setPositiveButton(R.string.button_ok, new PositiveButtonListener(this))
                .setNegativeButton(R.string.button_cancel, new NegativeButtonListener(this));

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.mute_dialog, null);
        ListView listView = (ListView)dialogView.findViewById(R.id.list_view);
        // Row texts come from a string array resource, with one row per entry.
        listView.setAdapter(new ArrayAdapter<String>(
                getActivity(), R.layout.mute_diaog_list_row,
                getActivity().getResources().getStringArray(R.array.mute_types)));
        listView.setOnItemClickListener(new ItemClickListener(this));

        ((CheckBox)dialogView.findViewById(R.id.checkBox))
                .setOnCheckedChangeListener(new CheckedChangeListener(this));
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new ShowListener(this, dialog));
        return dialog;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        listener = null;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        listener = null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        listener = null;
    }
}
