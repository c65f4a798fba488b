/*
 * Forwards a dialog item click to onDialogActionWithArgs of the given listener, passing the
 * clicked position as the single extra value.
 */
package unique.packagename.registration;

import android.content.DialogInterface;

public final class ItemClickListener implements DialogInterface.OnClickListener {

	final DialogResultListener listener;

	public ItemClickListener(DialogResultListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		listener.onDialogActionWithArgs(dialog, which);
	}

}
