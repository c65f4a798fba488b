/*
 * Turns an uncaught exception into a dialog on the activity's UI thread. The dialog is titled with
 * the innermost cause's message and shows the outer throwable's full stack trace in small
 * scrollable text. The throwable is also logged, and the process exits with status 1 only when the
 * user presses Exit.
 */
package unique.packagename.calling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	final Activity activity;

	public CrashHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void uncaughtException(Thread thread, final Throwable throwable) {
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				Throwable cause = throwable;
				// Follows getCause until it returns null. For example, a RuntimeException wrapping
				// an IOException gives a title with the IOException's message.
				while (true) {
					Throwable nextCause = cause.getCause();
					Throwable tempCause = nextCause;
					if (nextCause == null) {
						break;
					}
					cause = tempCause;
				}
				String title = new StringBuilder("Fatal error: ").append(cause.getMessage()).toString();
				StringWriter errors = new StringWriter();
				// The body uses the outer throwable, whose printed trace also lists each chained
				// cause.
				throwable.printStackTrace(new PrintWriter(errors));
				String message = errors.toString();
				TextView errorView = new TextView(CrashHandler.this.activity);
				errorView.setText(message);
				errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
				ScrollView scrollingContainer = new ScrollView(CrashHandler.this.activity);
				scrollingContainer.addView(errorView);
				Log.e("CallActivity", title, throwable);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed first, then the whole process ends.
						System.exit(1);
					}
				};
				new AlertDialog.Builder(CrashHandler.this.activity).setTitle(title).setView(scrollingContainer).setPositiveButton("Exit", listener).show();
			}
		});
	}
}
