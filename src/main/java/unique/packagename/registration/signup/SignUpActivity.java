/*
 * Hosts the sign-up screens by swapping fragments into R.id.contentFragment and turns registration
 * results into UI changes. Results come from two sources: the SignUpByNumberHandler presenter,
 * through this class's SignUpView methods, and the RegistrationRequester controller, through the
 * anonymous callback built in onCreate. Almost every callback posts its work with runOnUiThread,
 * so it may be called from any thread. Presenter results usually close the wait dialog that
 * requestCode opened, then show a toast or move to the code entry screen. Successful outcomes end
 * in saveAccountAndLogin, which stores the SIP settings, creates the account, starts Main and
 * closes the sign-up task.
 */
package unique.packagename.registration.signup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import unique.packagename.Main;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.features.profile.UserProfileManager;
import unique.packagename.registration.DeviceId;
import unique.packagename.registration.DialogResultListener;
import unique.packagename.registration.EmailActivationDialog;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.registration.signup.flow.RegistrationRequesterCallback;
import unique.packagename.registration.signup.flow.RegistrationRequester;
import unique.packagename.registration.signup.flow.SignUpByNumberHandler;
import unique.packagename.registration.signup.flow.SignUpView;
import unique.packagename.registration.signup.code.ConfirmationFragment;
import unique.packagename.registration.signup.code.NumberSignUpFragment;
import unique.packagename.registration.signup.code.SignUpCodeFragment;
import unique.packagename.registration.signup.code.UsernameSignUpFragment;
import unique.packagename.settings.SettingsManager;
import unique.packagename.util.StringUtils;

/**
 * Activity that controls sign up process
 */
public class SignUpActivity extends FragmentActivity implements SignUpView
{

    /**
     * Intent for the activity
     */
    public static Intent createIntent(Context context)
    {
        Intent intent =
                new Intent(context, SignUpActivity.class);
        // Always 0, so an activity started from this intent opens NumberSignUpFragment. Only a
        // caller that puts a non-zero value under this key gets the username fragment.
        intent.putExtra("EXTRA_START_FRAGMENT", 0);
        return intent;
    }

   
    /**
     * Created in onCreate and used by requestCode and onDestroy, so it must not be touched before
     * onCreate runs.
     */
    public SignUpByNumberHandler presenter;
    private ProgressDialog progressDialog;
    /**
     * Starts as a plain Fragment so showFragment always has a non-null class to compare against.
     * The first real fragment's class always differs from it, so that fragment is always shown.
     */
    private Fragment currentFragment = new Fragment();

    /**
     * Controller, reports login and activation results to the callback
     */
    public RegistrationRequester controller;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_activity);

        // The presenter is given this activity both as its context and as the SignUpView that
        // receives its results.
        presenter = new SignUpByNumberHandler(this, this);
        // The device identifier is set before any request is started, because requestCode reaches
        // the presenter only after onCreate.
        presenter.setUdid(DeviceId.getDeviceIdentifier(this));
        // The controller reports to the anonymous callback below. Each method of that callback
        // that touches the UI posts its work to the UI thread.
        controller = new RegistrationRequester(this, new RegistrationRequesterCallback()
        {
            /***
             * Network connection failure
             */
            public void onSuccess()
            {
                // Shows the internet-connection problem message. It leaves the activity's wait
                // dialog open.
                SignUpActivity.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        Toast.makeText(
                                SignUpActivity.this,
                                getText(R.string.registration_problem_with_internet_connection),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            // No UI change for this result.
            @Override
            public void onUnexpectedResult()
            {
            }

            // No UI change for this result, including the activity's wait dialog.
            @Override
            public void onLoginLocked()
            {
            }

            @Override
            public void onRequestStarted()
            {

                SignUpActivity.this.runOnUiThread(new Runnable()
                {

                    public void run()
                    {
                        // Kept in the callback's own loginDialog field so onRequestFinished can
                        // cancel it later.
                        loginDialog =
                                ProgressDialog.show(SignUpActivity.this,
                                        getText(R.string.profile_progress_title),
                                        getText(R.string.registration_loging_in));
                    }

                });
            }

            /**
             * Wrong user name or password
             */
            public void onInvalidCredentials()
            {

                SignUpActivity.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        Toast.makeText(
                                SignUpActivity.this,
                                getText(R.string.registration_wrong_user_pass), Toast.LENGTH_LONG).show();
                    }
                });
            }

            /**
             * Error message - id is already taken
             */
            public void onUsernameError()
            {
                SignUpActivity.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // The app name fills the format argument of registration_used_vippie_id,
                        // so the message names this app.
                        String[] ARGS =
                        { getString(R.string.app_name) };
                        String message = getString(R.string.registration_used_vippie_id, ARGS);
                        Toast.makeText(
                                SignUpActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
            }

            /**
             * Error message - email is already taken
             */
            public void onEmailError()
            {

                SignUpActivity.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {

                        Toast.makeText(
                                SignUpActivity.this,
                                getText(R.string.registration_used_email),
                                Toast.LENGTH_LONG).show();

                    }
                });
            }

            /**
             * Error message - email is invalid
             */
            public void onEmailRefused()
            {

                SignUpActivity.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {

                        Toast.makeText(
                                SignUpActivity.this,
                                getText(R.string.registration_incorrect_email),
                                Toast.LENGTH_LONG).show();

                    }
                });
            }

            /**
             * Shows the email activation dialog
             */
            public void onRegistered(
                    final RegistrationParameters parameters,
                    final RegistrationNumber number)
            {

                SignUpActivity.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // A plain dialog action only closes the dialog. An action with arguments
                        // moves to the confirmation summary for the captured parameters and
                        // number, and the arguments themselves are ignored.
                        EmailActivationDialog.buildEmailActivationDialog(SignUpActivity.this, new DialogResultListener()
                                {
                                    public void onDialogAction(DialogInterface dialog)
                                    {
                                        dialog.dismiss();
                                    }

                                    public void onDialogActionWithArgs(DialogInterface dialog, Object... args)
                                    {
                                        showSummary(parameters, number);
                                        dialog.dismiss();
                                    }

                                })
                                .show().getWindow()
                                .setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                    }
                });
            }

            // Login progress dialog, separate from the activity's progressDialog. It is set in
            // onRequestStarted and cleared in onRequestFinished, both on the UI thread.
            ProgressDialog loginDialog;

            @Override
            public void onRequestFinished()
            {
                SignUpActivity.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Guards against onRequestFinished arriving without a preceding
                        // onRequestStarted, or after the dialog was already closed.
                        if (loginDialog != null && loginDialog.isShowing())
                        {
                            loginDialog.cancel();
                        }
                        // Cleared so that a second onRequestFinished does nothing.
                        loginDialog = null;
                    }
                });
            }

            // Also closes the activity's wait dialog, which the other RegistrationRequesterCallback errors
            // leave untouched.
            public void onLoginSuspended()
            {
                SignUpActivity.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        hideProgress();
                        Toast.makeText(
                                SignUpActivity.this,
                                getText(R.string.registration_not_activated),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void saveAccountAndLogin(final String username, final String password, final String vid,
                                    final RegistrationNumber number)
            {
                SignUpActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(
                                SignUpActivity.this,
                                getText(R.string.registration_activated_account),
                                Toast.LENGTH_LONG).show();

                        // The outer class is named explicitly. Inside this Runnable, an
                        // unqualified saveAccountAndLogin would resolve to the callback's own
                        // method with the same signature and call itself again instead of saving
                        // the account.
                        SignUpActivity.this.saveAccountAndLogin(
                                username, password, vid, number);
                    }
                });
            }
        });
        // Defaults to 0 when the extra is missing, which gives the number-based sign-up screen.
        int fragment = getIntent().getIntExtra("EXTRA_START_FRAGMENT", 0);
        if (fragment == 0)
        {
            showFragment(NumberSignUpFragment.newInstance(), false);
        }
        else
        {
            showFragment(UsernameSignUpFragment.newInstance(), false);
        }
    }

	/**
	 * Replaces the content fragment unless a fragment of the same class is already current. Only
	 * showCodeEntry adds the change to the back stack, so back from code entry returns to the
	 * previous screen.
	 */
	public void showFragment(Fragment fragment, boolean addToBackStack) 
	{
		// The check compares classes only, so a new instance with different arguments is dropped
		// when its class is already shown. For example, if onCheckResult and onNumberRegistered
		// both arrive, the second SignUpCodeFragment is never shown.
		if (!fragment.getClass().equals(currentFragment.getClass()))
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.contentFragment, fragment);
			if (addToBackStack)
            {
                transaction.addToBackStack(null);
            }
			transaction.commit();
			// Updated only when a transaction is committed, so the class check compares against
			// the fragment this method last put in place.
			currentFragment = fragment;
		}
	}

	/**
	 * Does nothing if a NumberSignUpFragment is already current, because of the class check in
	 * showFragment.
	 */
	public void showStartFragment()
	{
		showFragment(NumberSignUpFragment.newInstance(), false);
	}
    
    public void showSummary(RegistrationParameters registrationParameters, RegistrationNumber registrationNumber)
    {
        // Not added to the back stack, so back leaves the summary rather than returning to the
        // code entry screen.
        showFragment(ConfirmationFragment.newInstance(registrationParameters, registrationNumber), false);
    }

    public void showCodeEntry(RegistrationNumber registrationNumber)
    {
        // Added to the back stack so the user can go back to the screen they came from.
        showFragment(SignUpCodeFragment.newInstance(registrationNumber), true);
    }

    /**
     * Opens the wait dialog before starting registration. Most presenter callbacks below close it
     * through hideProgress, but onEmailSent leaves it open.
     */
    public void requestCode(RegistrationNumber number)
    {
        showProgress();
        // The "-1" and false arguments are passed to the presenter unchanged.
        presenter.startRegistration(number, "-1",false);
    }

    public void showProgress()
    {
        // Stored in the field so hideProgress can dismiss it from any later callback.
        progressDialog = ProgressDialog.show(SignUpActivity.this, getText(R.string.profile_progress_title),
                getText(R.string.please_wait));
    }

    /**
     * Dismisses the wait dialog and clears the field, so later calls do nothing. Many callbacks
     * call it even when no dialog is open, such as after a login that saveAccountAndLogin already
     * handled.
     */
    protected void hideProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Saves the presenter's preferences before the activity is torn down, on every exit path,
        // including the finishAffinity in saveAccountAndLogin.
        presenter.commitPrefs();
        super.onDestroy();
    }

    /**
     * Closes the wait dialog and logs in with the credentials the presenter received. The empty ID
     * makes saveAccountAndLogin use the number's prepared number as the display ID.
     */
    @Override
    public void onCredentialsReceived(final String username, final String password, final RegistrationNumber number)
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                SignUpActivity.this.hideProgress();
                saveAccountAndLogin(username, password, "", number);
            }
        });

    }

    /**
     * Closes the wait dialog and shows a fixed English message rather than a string resource.
     */
    @Override
    public void onEmptyCredentials()
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();
                Toast.makeText(
                        SignUpActivity.this,
                        "Badly deactivated account error",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onServerBusy()
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();
                // The resource ID overload of makeText is used, so the text is resolved from
                // resources.
                Toast.makeText(
                        SignUpActivity.this,
                        R.string.registration_try_in_hour,
                        Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onRetryLater()
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();
                Toast.makeText(
                        SignUpActivity.this,
                        R.string.registration_wrong_number,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only closes the wait dialog; no message is shown for this result.
     */
    @Override
    public void onNumberNotAllowed(RegistrationNumber number)
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();
            }
        });
    }

    @Override
    public void onConnectionError()
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();
                Toast.makeText(
                        SignUpActivity.this,
                        getText(R.string.registration_problem_with_internet_connection),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only closes the wait dialog; the user gets no message.
     */
    @Override
    public void onServerError()
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();
            }
        });
    }

    /**
     * Only closes the wait dialog; the user gets no message.
     */
    @Override
    public void onUnexpectedResponse()
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();
            }
        });

    }

    @Override
    public void onNumberUnavailable(RegistrationNumber number)
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();

                Toast.makeText(
                        SignUpActivity.this,
                        getText(R.string.registration_too_many_sms_request_from_the_same_device),
                        Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onInvalidCode()
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();

                Toast.makeText(
                        SignUpActivity.this,
                        getText(R.string.registration_wrong_authorisation_code),
                        Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onCodeWrong()
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();

                Toast.makeText(
                        SignUpActivity.this,
                        getText(R.string.registration_too_many_authorisation_attempts),
                        Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * The available flag is ignored: the result always moves to code entry for the given number.
     */
    @Override
    public void onCheckResult(Boolean available, RegistrationNumber number)
    {
        // A final copy is needed because the parameter is not final and the anonymous Runnable
        // must capture it.
        final RegistrationNumber result = number;

        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();

                showCodeEntry(result);
            }
        });

    }

    @Override
    public void onNumberRegistered(RegistrationNumber number)
    {
        // Same final copy as in onCheckResult, for use inside the Runnable.
        final RegistrationNumber result = number;

        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();

                showCodeEntry(result);
            }
        });
    }

    /**
     * Handled the same way as onCredentialsReceived: close the wait dialog, then save and log in
     * with an empty ID.
     */
    @Override
    public void onCredentialsRequired(final String username, final String password, final RegistrationNumber number)
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();
                saveAccountAndLogin(username, password, "", number);
            }
        });

    }


    /**
     * Only closes the wait dialog.
     */
    @Override
    public void onNumberInUse(RegistrationNumber number)
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();
            }
        });
    }

    /**
     * Only closes the wait dialog.
     */
    @Override
    public void onNumberLocked(RegistrationNumber number)
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();
            }
        });
    }

    /**
     * Reports whether the email request succeeded. Unlike the other presenter callbacks, it does
     * not call hideProgress.
     */
    @Override
    public void onEmailSent(final boolean success)
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast toast;
                // Chooses between the success and error texts. The single show call below covers
                // both branches.
                if (success)
                {
                    toast =
                            Toast.makeText(
                                    SignUpActivity.this,
                                    getText(R.string.registration_we_will_get),
                                    Toast.LENGTH_LONG);
                }
                else
                {
                    toast =
                            Toast.makeText(
                                    SignUpActivity.this,
                                    getText(R.string.registration_we_will_get_error),
                                    Toast.LENGTH_LONG);
                }

                toast.show();

            }
        });
    }

    @Override
    public void onNumberPending()
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();

                Toast.makeText(
                        SignUpActivity.this,
                        getText(R.string.registration_callback_started),
                        Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    /**
     * Only closes the wait dialog.
     */
    @Override
    public void onRequestFailed()
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();

            }
        });

    }

    /**
     * Closes the wait dialog and shows the registration_already_exist_number text for a blocked
     * device.
     */
    @Override
    public void onDeviceBlocked()
    {

        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();

                Toast.makeText(
                        SignUpActivity.this,
                        getText(R.string.registration_already_exist_number),
                        Toast.LENGTH_LONG)
                        .show();
            }
        });

    }

    /**
     * Closes the wait dialog and shows the registration_already_assigned_number text for a locked
     * account.
     */
    @Override
    public void onAccountLocked()
    {
        SignUpActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SignUpActivity.this.hideProgress();

                Toast.makeText(
                        SignUpActivity.this,
                        getText(R.string.registration_already_assigned_number),
                        Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    /**
     * Runs on the UI thread in every caller shown here. number is dereferenced unconditionally
     * below, so it must not be null even when vippieID is given.
     */
    protected void saveAccountAndLogin(final String username, final String password, String vippieID, RegistrationNumber number)
    {
        
        String vid = vippieID;
        // An empty or null vippieID falls back to the number's prepared number. For example,
        // onCredentialsReceived passes "", so vid becomes number.preparedNumber.
        if (StringUtils.isEmpty(vippieID))
        {
            vid = number.preparedNumber;
        }

        // registerSipAccount returns the SettingsManager whose entries are filled below and then
        // persisted in one save.
        SettingsManager settings =
                VippieApplication
                        .getSettings().registerSipAccount();
        
        settings.getSetting("settings_key_user_name").value=username;
        settings.getSetting("settings_key_password").value=password;
        settings.getSetting("settings_key_country_code").value=number.countryCode;
        settings.getSetting("settings_key_country_iso").value=number.countryIso;
        // The prepared number is stored as the registration username whatever vid turned out to
        // be.
        settings.getSetting("settings_key_registration_username").value=number.preparedNumber;
        
        // If both the given ID and the prepared number are empty, the display name falls back to
        // the username.
        if (TextUtils.isEmpty(vid))
        {
            settings.getSetting("settings_key_display_name").value=username;
        }
        else
        {
            settings.getSetting("settings_key_display_name").value=vid;
        }

        // Settings are saved before the profile, the account and Main, so everything after this
        // point sees the new values.
        settings.saveToDefaultPreferences();


        // The username is also committed to the user profile.
        UserProfileManager.getInstance().edit().setUsername(username).commit();
        // The same password is passed for both password arguments of createAccount.
        AccountAuthenticator.createAccount(this, username, password, password);


        
        Intent login = new Intent(this, Main.class);
        // CLEAR_TOP removes any activities above an existing Main instance in the task instead of
        // stacking a new one on top of them.
        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(login);

        // Finishes this activity and the activities below it with the same affinity, so back from
        // Main does not return to the sign-up screens. onDestroy then saves the presenter's
        // preferences.
        ActivityCompat.finishAffinity(SignUpActivity.this);
    }
}
