/*
 * Relays a dialog button press to onDialogAction of the given DialogResultListener, without the
 * which index.
 */
package unique.packagename.registration;

import android.content.DialogInterface;

public final class NeutralClickListener implements DialogInterface.OnClickListener {
	
	final DialogResultListener listener;

	public NeutralClickListener(DialogResultListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		listener.onDialogAction(dialog);
	}

}
