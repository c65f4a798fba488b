/*
 * Builds a password dialog in one of two modes: changing an existing password (old, new and
 * confirm fields) or setting a first one (new and confirm fields). The constructor inflates the
 * layout, installs an OK-button listener chosen by the mode, sets the title, shows the actions,
 * and then attaches a length watcher to each of the three fields. The OK listener runs its checks
 * in a fixed order and shows the first failure as an error on the confirm field's layout. Only
 * when every check passes does it hand the password data to the DidOfferProvider and dismiss the
 * dialog.
 */
package unique.packagename.features.profile.password;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import betlic.fortis.yungo.R;

import unique.packagename.dialog.CustomDialog;
import unique.packagename.features.profile.DidOfferProvider;
import unique.packagename.util.CredentialValidator;
import unique.packagename.util.StringUtils;

public final class PasswordDialog extends CustomDialog {
    Activity activity;
    TextInputLayout confirmPasswordLayout;
    EditText confirmPasswordField;
    TextInputLayout oldPasswordLayout;
    EditText oldPasswordField;
    TextInputLayout newPasswordLayout;
    EditText newPasswordField;
    DidOfferProvider presenter;
    /**
     * Stays null until the first failure of isValidPassword. It is then formatted once and reused
     * by every later failure in this dialog instance.
     */
    String requirementMessage;

    /**
     * isChangePassword fixes the mode for the dialog's whole life, because it only decides which
     * listener and title get installed here.
     */
    public PasswordDialog(Activity pActivity, boolean isChangePassword, DidOfferProvider pPresenter) {
        super(pActivity);

        activity = pActivity;
        presenter = pPresenter;
        View v = inflateView(R.layout.password_dialog);

        newPasswordLayout = (TextInputLayout) v
                .findViewById(R.id.tilPassword);
        newPasswordField = (EditText) v
                .findViewById(R.id.password);
        confirmPasswordLayout = (TextInputLayout) v
                .findViewById(R.id.tilConfirmPassword);
        confirmPasswordField = (EditText) v
                .findViewById(R.id.confirm_password);
        oldPasswordLayout = (TextInputLayout) v
                .findViewById(R.id.tilOldPassword);
        oldPasswordField = (EditText) v
                .findViewById(R.id.old_password);
        // Only change mode makes the old-password row visible; set mode leaves it as the layout
        // defines it.
        if (isChangePassword) {
            oldPasswordLayout.setVisibility(View.VISIBLE);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String oldPassword = oldPasswordField.getText().toString();
                    String newPassword = newPasswordField.getText().toString();
                    String confirmPassword = confirmPasswordField.getText().toString();

                    // Checks run in order (old empty, new empty, new invalid, confirm empty,
                    // mismatch), and every message goes to confirmPasswordLayout. For example, old
                    // "abc" with an empty new field stops at the second check and never reaches
                    // the validator.
                    if (StringUtils.isEmpty(oldPassword)) {
                        confirmPasswordLayout.setError(activity.getString(R.string.please_enter_your_old_password));
                    } else if (StringUtils.isEmpty(newPassword)) {
                        confirmPasswordLayout.setError(activity.getString(R.string.new_password_field_cannot_be_blank_));
                    } else if (!CredentialValidator.isValidPassword(newPassword)) {
                        // The same 6 also appears as the threshold in the length watchers below.
                        if (StringUtils.isEmpty(requirementMessage)) {
                            requirementMessage = String.format(activity.getString(R.string.dialog_hint_pass_requirement2),
                                    6);
                        }
                        confirmPasswordLayout.setError(requirementMessage);
                    } else if (StringUtils.isEmpty(confirmPassword)) {
                        confirmPasswordLayout.setError(activity.getString(R.string.new_password_field_cannot_be_blank_));
                    } else if (StringUtils.isEmpty(newPassword) || !newPassword.equals(confirmPassword)) {
                        confirmPasswordLayout.setError(activity.getString(R.string.new_passwords_mismatch));
                    } else {
                        // The dialog closes right after the request is handed off, without waiting
                        // for any result from the presenter.
                        presenter.changePasswordWith(oldPassword, newPassword);
                        dismiss();
                    }
                 
                }
            });
            setTitleResId(R.string.change_password);
        } else {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String password = newPasswordField.getText().toString();
                    String cPassword = confirmPasswordField.getText().toString();

                    // In set mode nothing checks for emptiness before this call, so an empty
                    // password is judged by isValidPassword alone. An empty confirmation can only
                    // fail at the equality test below.
                    if (!CredentialValidator.isValidPassword(password)) {
                        if (StringUtils.isEmpty(requirementMessage)) {
                            requirementMessage = String.format(activity.getString(R.string.dialog_hint_pass_requirement2), 6);
                        }
                        confirmPasswordLayout.setError(requirementMessage);
                    } else if (StringUtils.isEmpty(password) || !password.equals(cPassword)) {
                        confirmPasswordLayout.setError(activity.getString(R.string.passwords_mismatch));
                    } else {
                        // Only the new password is passed on, since this mode has no old password.
                        presenter.setPasswordWith(password);
                        dismiss();
                    }
                }
            });
            setTitleResId(R.string.set_password);
        }

        showActions();

        // Fires on every edit. Below 6 characters it shows the minimum-length message filled with
        // the current count, so typing "abcd" passes "4". At 6 or more it clears the error and
        // disables it.
        newPasswordLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                if (text.length() >= 0 && text.length() < 6) {
                    newPasswordLayout.setError(activity.getString(R.string.dialog_pass_min_length, String.valueOf(text.length())));
                    newPasswordLayout.setErrorEnabled(true);
                } else {
                    newPasswordLayout.setError(null);
                    newPasswordLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This watcher writes to the same layout the OK listener uses for its messages. Typing in
        // the confirm field therefore replaces or clears a message set by a failed OK press.
        confirmPasswordLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (text.length() >= 0 && text.length() < 6) {
                    confirmPasswordLayout.setError(activity.getString(R.string.dialog_pass_min_length, String.valueOf(text.length())));
                    confirmPasswordLayout.setErrorEnabled(true);
                } else {
                    confirmPasswordLayout.setError(null);
                    confirmPasswordLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Attached in both modes, even though set mode never makes this row visible.
        oldPasswordLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (text.length() >= 0 && text.length() < 6) {
                    oldPasswordLayout.setError(activity.getString(R.string.dialog_pass_min_length, String.valueOf(text.length())));
                    oldPasswordLayout.setErrorEnabled(true);
                } else {
                    oldPasswordLayout.setError(null);
                    oldPasswordLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
}
