/*
 * Dialog click handler whose onClick does nothing, so a press reaches no listener.
 */
package unique.packagename.registration;

import android.content.DialogInterface;

public final class CancelGpsClickListener implements DialogInterface.OnClickListener {
	
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			// do nothing
		}

}
