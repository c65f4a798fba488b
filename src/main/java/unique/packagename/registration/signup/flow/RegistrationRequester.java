/*
 * Turns server replies into RegistrationRequesterCallback calls for two requests. Sign-up posts
 * username, password and email to the register path; login posts username and password to the
 * authorize path; each URL is resolved through the application storage. Each call starts a new
 * thread, reports onRequestStarted there, and maps an empty or failed post to "001" before
 * parsing, so the callbacks made here run on that worker thread rather than the main thread. A
 * login reply carrying credentials hands them to UserProfileManager, and LoginCallbackAdapter
 * completes the login once the profile loads.
 */
package unique.packagename.registration.signup.flow;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.profile.UserProfileManager;
import unique.packagename.http.FastPostHttp;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.util.StringUtils;
import com.jalvatra.logging.Logger;

/**
 * Sends sign-up and login requests on background threads. Each reply is turned into one
 * RegistrationRequesterCallback outcome call, and onRequestFinished always comes after that call.
 */
public final class RegistrationRequester {
    /**
     * Relative paths that the storage's getUrl turns into full URLs.
     */
    String registerPath = "/register.ashx";
    String authorizePath = "/authorize.ashx";
    /**
     * Package-private so that LoginCallbackAdapter can call saveAccountAndLogin on it.
     */
    RegistrationRequesterCallback callbacks;

    private Context context;

    public RegistrationRequester(final Context context, final RegistrationRequesterCallback registrationCallback) {
        this.context = context;
        callbacks = registrationCallback;
    }

    public final void signUpByNumber(final RegistrationParameters registrationParameters, final RegistrationNumber registrationNumber) {
        new Thread() {
            @Override
            public final void run() {
                // HTTP post
                final String userName = registrationParameters.userName;
                final String password = registrationParameters.password;
                final String email = registrationParameters.email;

                // Five form fields are sent, and "code" always has the fixed value "-3".
                final List<NameValuePair> params = new ArrayList<>(5);
                params.add(new BasicNameValuePair("os", "and"));
                params.add(new BasicNameValuePair("un", userName));
                params.add(new BasicNameValuePair("up", password));
                params.add(new BasicNameValuePair("em", email));
                params.add(new BasicNameValuePair("code", "-3"));

                new StringBuilder("SignUpByNumberHandler: id registration").append(params.toString());
                Logger.debug();

                // Runs on the worker thread before the post, so the receiver sees the start and
                // finish calls from the same thread.
                callbacks.onRequestStarted();

                final FastPostHttp http = new FastPostHttp();

                String retSrv;
                try {
                    retSrv = http.post(params, VippieApplication.getStorage().getUrl(registerPath));
                    // An empty reply and any exception from the post both become "001", so
                    // processResult always gets a non-null string.
                    if (StringUtils.isEmpty(retSrv)) {
                        retSrv = "001";
                    }
                } catch (final Exception ex) {
                    Logger.error("Error sending registration by id request ", ex);
                    retSrv = "001";
                }
                processResult(retSrv, registrationParameters, registrationNumber);
            }
        }.start();
    }

    /**
     * The context argument is passed on to the profile load that follows a credential reply.
     */
    public final void loginById(final Context context, final String loginName, final String loginPassword,
                                final RegistrationNumber registrationNumber) {
        new Thread() {
            @Override
            public final void run() {
                // HTTP post:
                final String userName = loginName;
                final String password = loginPassword;

                final List<NameValuePair> params = new ArrayList<>(2);
                params.add(new BasicNameValuePair("un", userName));
                params.add(new BasicNameValuePair("up", password));

                new StringBuilder("SignUpByNumberHandler: id login").append(params.toString());
                Logger.debug();

                callbacks.onRequestStarted();

                final FastPostHttp http = new FastPostHttp();
                String retSrv;
                try {
                    retSrv = http.post(params, VippieApplication.getStorage().getUrl(authorizePath));
                    if (StringUtils.isEmpty(retSrv)) {
                        retSrv = "001";
                    }
                } catch (final Exception ex) {
                    Logger.error("Error sending login by id request ", ex);
                    retSrv = "001";
                }
                processResultLoginById(context, retSrv, registrationNumber);
            }
        }.start();
    }

    /**
     * An unparseable reply leaves code at 0, which falls to onUnexpectedResult. Example: "201"
     * calls onRegistered, "409" calls onEmailError and "abc" calls onUnexpectedResult, and
     * onRequestFinished follows in every case.
     */
    private void processResult(final String retSrv, final RegistrationParameters registrationParameters, final RegistrationNumber registrationNumber) {
        int code = 0;
        try {
            code = Integer.parseInt(retSrv);
            Logger.debug();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        switch (code) {
            case 201:
                callbacks.onRegistered(registrationParameters, registrationNumber);
                break;
            case 408:
                String userName = registrationParameters.userName;
                callbacks.onUsernameError();
                break;
            case 409:
                String onNum = registrationParameters.email;
                callbacks.onEmailError();
                break;
            case 410:
                String number = registrationParameters.email;
                callbacks.onEmailRefused();
                break;
            case 1:
                callbacks.onSuccess();
                break;
            default:
                callbacks.onUnexpectedResult();
                break;
        }
        callbacks.onRequestFinished();
    }

    private void processResultLoginById(final Context context, final String retSrv,
                                        final RegistrationNumber registrationNumber) {
        if (retSrv.length() > 3) { // longer responses carry the account credentials as JSON
            JSONObject retJson;
            // Example: a four-digit reply such as "4000" is not a JSON object, and an object
            // without "l" or "p" makes getString throw, so both cases reach the catch below.
            try {
                retJson = new JSONObject(retSrv);
                String newUserName = retJson.getString("l");
                String newPassword = retJson.getString("p");

                // If either credential is empty, the reply is reported as invalid credentials and
                // no profile load is attempted.
                if ("".equals(newUserName) || "".equals(newPassword)) {
                    callbacks.onInvalidCredentials();
                } else {
                    // credentials received, load profile
                    final LoginCallbackAdapter listener = new LoginCallbackAdapter(this, newUserName, newPassword, registrationNumber);
                    // The outcome arrives later through LoginCallbackAdapter.onProfileLoaded,
                    // while onRequestFinished below is called as soon as this call returns.
                    UserProfileManager.loadProfileWithCredentials(context, newUserName, newPassword, listener, true);
                }

            } catch (final JSONException ex) {
                // A malformed reply is logged and reported as an unexpected result, followed by
                // onRequestFinished.
                Logger.warn("Registration Activity login id: error or not a JsonObject " + retSrv, ex);
                callbacks.onUnexpectedResult();
            }
            callbacks.onRequestFinished();
        } else {
            // error
            int code = 0;
            try {
                code = Integer.parseInt(retSrv);
                Logger.debug();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }

            switch (code) {
                case 400:
                    callbacks.onInvalidCredentials();
                    break;
                case 406:
                    callbacks.onInvalidCredentials();
                    break;
                case 451:
                    callbacks.onLoginSuspended();
                    break;
                case 445:
                    callbacks.onLoginLocked();
                    break;
                case 1:
                    callbacks.onSuccess();
                    break;
                default:
                    callbacks.onUnexpectedResult();
                    break;
            }
            callbacks.onRequestFinished();
        }
    }
}
