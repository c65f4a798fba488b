/*
 * On a dialog button press, reads the current text of the given EditText and passes it as a String
 * to onDialogActionWithArgs; the button index is dropped.
 */
package unique.packagename.registration;

import android.content.DialogInterface;
import android.widget.EditText;

public final class TextClickListener implements DialogInterface.OnClickListener {

	final DialogResultListener listener;
	final EditText input;

	public TextClickListener(DialogResultListener listener, EditText input) {
		this.listener = listener;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		listener.onDialogActionWithArgs(dialog, input.getText().toString());
	}

}
