/*
 * Lets the user write feedback and sends it as an email to the support address. On send, if the
 * cached profile email is an empty string, a dialog asks for an email and pre-fills it with the
 * first Google account name when that name is valid. Confirming the dialog checks and stores the
 * address on a background thread, shows a toast if that fails, and then always opens the email. If
 * an email is already cached, the email opens directly. The background image is shown only while
 * the message is empty.
 */
package unique.packagename.dialer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import unique.packagename.BaseActivity;
import unique.packagename.features.profile.ProfileUtils;
import unique.packagename.features.tellfriend.ShareHelper;
import unique.packagename.util.EmailValidator;
import unique.packagename.util.StringUtils;

public class FeedbackActivity extends BaseActivity {
    private EditText messageInput;
    private TextView charCountView;
    private LinearLayout sendButton;
    ImageView backgroundView;

    /**
     * The handler is created with the activity on its thread. The worker thread uses it to post
     * the toast and sendFeedbackEmail back to that thread.
     */
    Handler handler = new Handler();
    Context context;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layout
        setContentView(R.layout.help_feedback);
        // Context is saved for the dialog and worker-thread callbacks; it is the activity itself.
        context = this;

        // bind ui
        messageInput = (EditText) findViewById(R.id.feedback_text);
        charCountView = (TextView) findViewById(R.id.feedback_caracters_left);
        sendButton = (LinearLayout) findViewById(R.id.feedback_send);
        backgroundView = (ImageView) findViewById(R.id.feedback_bg);

        // events
        sendButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                new ProfileUtils();
                String emailAddress = null;
                final String email = ProfileUtils.getCachedValue();
                // Only an exact empty string opens the dialog. A null cached value fails this
                // test, and the feedback goes straight to sendFeedbackEmail.
                if ("".equals(email)) {
                    final AlertDialog.Builder saveEmailDialog = new AlertDialog.Builder(FeedbackActivity.this);
                    saveEmailDialog.setTitle(R.string.feedback_email_alert_title);
                    saveEmailDialog.setMessage(R.string.feedback_email_alert_text);
                    final Context context = FeedbackActivity.this.context;

                    // Only the first Google-type account is used. With no accounts, emailAddress
                    // stays null and the text field starts empty.
                    final Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                    final Account account;
                    if (accounts.length > 0) {
                        account = accounts[0];
                    } else {
                        account = null;
                    }
                    if (account != null) {
                        emailAddress = account.name;
                        // An account name that is not a valid email is replaced by an empty
                        // string, so the field is not pre-filled with it.
                        if (!EmailValidator.isValid(emailAddress)) {
                            emailAddress = "";
                        }
                    }
                    final EditText text = new EditText(context);
                    text.setText(emailAddress);
                    text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    saveEmailDialog.setView(text);
                    saveEmailDialog.setPositiveButton(R.string.feedback_email_alert_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            final String email = text.getText().toString();
                            final FeedbackActivity activity = FeedbackActivity.this;
                            // The email check runs off the activity's thread, and all UI work from
                            // it is posted back through handler.
                            new Thread() {
                                public final void run() {
                                    if (!submitFeedback(email)) {
                                        activity.handler.post(new Runnable() {
                                            public final void run() {
                                                Toast.makeText(activity.context, activity.getString(R.string.feedback_email_sent_error), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                    // The email is sent whether or not submitFeedback succeeded. A
                                    // failure only adds the error toast first.
                                    activity.handler.post(new Runnable() {
                                        public final void run() {
                                            activity.sendFeedbackEmail();
                                        }
                                    });
                                }
                            }.start();
                        }
                    });
                    // Cancel only dismisses the dialog. Nothing is stored or sent, and the
                    // activity stays open.
                    saveEmailDialog.setNegativeButton(R.string.feedback_email_alert_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            return;
                        }
                    });
                    saveEmailDialog.show();
                } else {
                    sendFeedbackEmail();
                }
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            // Any text hides the background image, and clearing the field shows it again.
            public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (s.length() > 0) {
                    backgroundView.setVisibility(View.INVISIBLE);
                } else {
                    backgroundView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public final void afterTextChanged(final Editable s) {
            }
        });
    }

    /**
     * The status is turned into a string and compared with "200". For example, a status of 200
     * stores the email and returns true, while 404 or any thrown exception returns false and
     * stores nothing.
     */
    protected static boolean submitFeedback(final String email) {
        new ProfileUtils();
        boolean status = false;
        try {
            if ("200".equals(String.valueOf(ProfileUtils.checkEmailStatus(email)))) {
                ProfileUtils.storeValue(email);
                status = true;
            }
        } catch (final Exception e) {
        }
        return status;
    }

    /**
     * An empty body sends nothing but still finishes the activity. Otherwise subject and body are
     * URI-encoded into a mailto link, so a body of "a b" becomes "a%20b".
     */
    final void sendFeedbackEmail() {
        final String body = messageInput.getText().toString();
        if (!StringUtils.isEmpty(body)) {
            new ProfileUtils();
            ProfileUtils.getCachedValue();
            final String subject = "Feedback";
            final String uriText = "mailto:" + getString(R.string.support_email) + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body);
            ShareHelper.sendEmail(this, uriText);
        }

        finish();
    }

    /**
     * The screen title reuses the firebase_help_feedback string resource.
     */
    @Override
    public final String getScreenTitle() {
        return getString(R.string.firebase_help_feedback);
    }
}
