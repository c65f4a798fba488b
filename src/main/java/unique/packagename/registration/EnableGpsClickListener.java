/*
 * On a dialog button press, opens the system location source settings screen from the given
 * activity; the dialog and the button index are ignored.
 */
package unique.packagename.registration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class EnableGpsClickListener implements DialogInterface.OnClickListener {

	final Activity activity;
	
	public EnableGpsClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(intent);
	}

}
