/*
 * Forwards a dialog button press to the given DialogResultListener through onDialogAction, passing
 * the dialog but dropping the pressed button index.
 */
package unique.packagename.registration;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
	
	final DialogResultListener listener;

	public CancelClickListener(DialogResultListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		listener.onDialogAction(dialog);
	}

}
