/*
 * Shows a dialog for choosing a username, with the app name filled into the title, subtitle and
 * field hint. A ValidationTextWatcher on the input field checks the text through
 * CredentialValidator.validateUsername. Its overrides here supply the validity test and the valid
 * and invalid handlers, which update the field's error and enable or disable the OK button to
 * match. createClickListener switches the action area between the OK button and a progress bar.
 */
package unique.packagename.features.profile.password;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.dialog.CustomDialog;
import unique.packagename.util.CredentialValidator;
import unique.packagename.util.StringUtils;
import unique.packagename.util.ValidationTextWatcher;

public final class VippieIdDialog extends CustomDialog {
    private ProgressBar progressBar;

    public Activity activity;

    private TextView subtitleView;

    public TextInputLayout valueLayout;

    public EditText valueField;

    public VippieIdDialog(Activity pActivity) {
        super(pActivity);
        activity = pActivity;
        setTitleText(this.activity.getString(R.string.set_vippie_id_dialog_title, this.activity.getText(R.string.app_name)));
        View v = inflateView(R.layout.set_vippie_id_dialog);
        valueField = (EditText) v.findViewById(R.id.value_et);
        valueLayout= (TextInputLayout) v.findViewById(R.id.value_til);
        progressBar = (ProgressBar) v.findViewById(R.id.set_vippie_id_progress_bar);
        subtitleView = (TextView) v.findViewById(R.id.dialog_subtitle);
        // String.format and getString with arguments fill the app name into the subtitle and hint
        // texts.
        subtitleView.setText(String.format(activity.getString(R.string.profile_username_alert), activity.getString(R.string.app_name)));
        valueLayout.setHint(activity.getString(R.string.set_vippie_id_dialog_hint, this.activity.getText(R.string.app_name)));

        // errorMessage is watcher state that isValid writes and onInvalid reads. The message shown
        // is therefore whatever the most recent isValid call left there.
        valueField.addTextChangedListener(new ValidationTextWatcher(pActivity) {
            @Override
            protected int getTextColor() {
                return Color.BLACK;
            }

            @Override
            public boolean isValid(String pString) {
                boolean result = false;
                errorMessage = null;
                // Empty text counts as invalid without calling the validator, and errorMessage
                // stays cleared, so no error text is shown.
                if (!StringUtils.isEmpty(pString)) {
                    // The validator returns a string resource id, and only the "username correct"
                    // id counts as valid.
                    int messageResId = CredentialValidator.validateUsername(pString);
                    result = R.string.set_username_msg_username_correct == messageResId;

                    Object[] params;
                    String appName = activity.getString(R.string.app_name);
                    params = new Object[]{appName, appName};
                    // The message is built from the returned id even on success, with the app name
                    // passed as both format arguments. Strings that use fewer placeholders simply
                    // ignore the extra argument.
                    errorMessage = activity.getString(messageResId, params);
                }
                return result;
            }

            @Override
            public EditText getEditText() {
                return valueField;
            }

            @Override
            public void onValid() {
                valueLayout.setError(null);
                valueLayout.setErrorEnabled(false);
                // The OK button follows validity, so it cannot be pressed while the last check
                // failed.
                okButton.setEnabled(true);
            }

            @Override
            public void onInvalid() {
                valueLayout.setErrorEnabled(true);
                valueLayout.setError(errorMessage);
                okButton.setEnabled(false);
            }
        });

        showActions();
    }

    /**
     * Acts as a toggle. If OK is visible, it is hidden and the progress bar is shown; otherwise
     * the reverse happens, so two calls restore the starting state.
     */
    public void createClickListener() {

        boolean showProgressBar = okButton.getVisibility() == View.VISIBLE;
        okButton.setVisibility(showProgressBar ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
    }
}
