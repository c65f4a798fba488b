/*
 * Forwards a dialog click to onDialogActionWithArgs of the given listener, passing the clicked
 * index or button constant as its extra value.
 */
package unique.packagename.registration;

import android.content.DialogInterface;

public final class OptionClickListener implements DialogInterface.OnClickListener {
	
	final DialogResultListener listener;

	public OptionClickListener(DialogResultListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		listener.onDialogActionWithArgs(dialog, which);
	}

}
