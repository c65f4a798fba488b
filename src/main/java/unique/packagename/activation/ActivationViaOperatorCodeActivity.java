/*
 * Shows the activation layout, where the code field handles the keyboard's send, done and go
 * actions by hiding the keyboard and consuming the action. A help control opens a dialog with HTML
 * hint text, with the app name filled into both placeholders of the hint string. The dialog is
 * widened to the full screen width.
 */
package unique.packagename.activation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.PlainActivity;

public class ActivationViaOperatorCodeActivity extends PlainActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activation);

		final TextView view = (TextView) findViewById(R.id.activation_code);

		// Listener for keyboard action buttons
		view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only these three IME actions are consumed by returning true; any other action
				// returns false so the default editor handling still runs.
				if ((actionId == EditorInfo.IME_ACTION_SEND) ||
						(actionId == EditorInfo.IME_ACTION_DONE) ||
						(actionId == EditorInfo.IME_ACTION_GO)) {

					hideKeyboard(ActivationViaOperatorCodeActivity.this);

					if (!view.getText().toString().isEmpty()) {

					}
					return true;
				}
				return false;
			}
		});

		findViewById(R.id.activation_help_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hint resource is formatted with the app name twice, so it is expected to
				// contain two placeholders, and it is parsed as HTML for styling.
				Activity activity = ActivationViaOperatorCodeActivity.this;
				String appName = activity.getString(R.string.app_name);
				// setLayout is applied after show(), once the dialog's window exists; MATCH_PARENT
				// widens it while the height still wraps its content.
				new AlertDialog.Builder(activity, R.style.DialogTheme)
						.setMessage(Html.fromHtml(String.format(activity.getString(R.string.activation_hint_operation_code), appName, appName)))
						.show().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		});
	}
}
