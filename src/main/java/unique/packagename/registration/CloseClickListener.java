/*
 * Relays a dialog button press to onDialogAction of the given DialogResultListener; the which
 * index is not passed on.
 */
package unique.packagename.registration;

import android.content.DialogInterface;

public final class CloseClickListener implements DialogInterface.OnClickListener {
	
	final DialogResultListener listener;

	public CloseClickListener(DialogResultListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		listener.onDialogAction(dialog);
	}

}
