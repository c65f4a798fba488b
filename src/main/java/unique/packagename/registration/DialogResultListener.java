/*
 * Callback for dialog clicks, with or without extra values such as an index or typed text.
 */
package unique.packagename.registration;

import android.content.DialogInterface;

public interface DialogResultListener {
	public void onDialogAction(DialogInterface dialog);
	public void onDialogActionWithArgs(DialogInterface dialog, Object... extraValues);
}
