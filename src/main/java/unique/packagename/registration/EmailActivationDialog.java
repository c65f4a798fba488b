/*
 * Builds an alert that cannot be cancelled, with the email activation message formatted with the
 * app name, and an OK button that reports the dialog and button index to the listener through
 * onDialogActionWithArgs. The builder is returned, not shown, so the caller must show it.
 */
package unique.packagename.registration;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import betlic.fortis.yungo.R;

public final class EmailActivationDialog {

	public static AlertDialog.Builder buildEmailActivationDialog(Activity activity, final DialogResultListener listener){
		String modifiedString = String.format(activity.getString(R.string.registration_activation_by_email),
				activity.getString(R.string.app_name));
		return new AlertDialog.Builder(activity).setCancelable(false)
				.setMessage(modifiedString)
				.setPositiveButton(activity.getString(R.string.button_ok),
				new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				listener.onDialogActionWithArgs(dialog, which);
			}
		});
	}
}
