/*
 * Forwards a dialog click to onDialogActionWithArgs of the given DialogResultListener, passing the
 * clicked index or button constant as the single extra value.
 */
package unique.packagename.registration;

import android.content.DialogInterface;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
	
	final DialogResultListener listener;

	public ChoiceClickListener(DialogResultListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		listener.onDialogActionWithArgs(dialog, which);
	}

}
