/*
 * Holds the progress dialog that HttpActionTask shows before a run and dismisses after it.
 */
package unique.packagename.http;

import android.app.ProgressDialog;

final class ProgressHolder {
	ProgressDialog dialog;
}
