/*
 * Screen where the user enters a provisioning code to register an account. A code can be typed,
 * read from an SMS already in the inbox when the view is created, or taken from an SMS that
 * arrives while the fragment is resumed. submitCode validates the code, hides the keyboard, checks
 * the network and starts at most one ProvisioningTask at a time. ProvisioningTask reads codeField
 * and passButton and writes username, which ProfileSavedCallback later reads, so these fields are
 * package-private shared state.
 */
package unique.packagename.registration.provisioning;

import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import unique.packagename.VippieFragment;
import unique.packagename.activation.ActivationCodes;
import unique.packagename.activation.ActivationSmsHandler;
import unique.packagename.registration.fragment.IOnLoginBtnListener;
import unique.packagename.registration.fragment.SingleActivityLogin;
import unique.packagename.registration.id.LoginFragment;
import unique.packagename.util.NetworkHelper;

public class ProvisioningFragment extends VippieFragment {

    private static final String logTag = ProvisioningFragment.class.getSimpleName();
    EditText codeField;
    LinearLayout passButton;
    String username;
    private ProvisioningTask provisionTask;
    /**
     * Non-null only between onResume and onPause, while the receiver is registered.
     */
    private ActivationSmsHandler smsReceiver;

    public static ProvisioningFragment newInstance() {
        return new ProvisioningFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.registration_provisioning_fragment, null);
        codeField = (EditText) root.findViewById(R.id.provisioning);
        codeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(final TextView v, final int action, final KeyEvent event) {
                boolean result = false;
                // The keyboard's Next action simulates a tap on the pass button, so both paths go
                // through submitCode; any other action returns false and gets default handling.
                if (action == EditorInfo.IME_ACTION_NEXT) {
                    passButton.performClick();
                    result = true;
                }
                return result;
            }
        });

        passButton = (LinearLayout) root.findViewById(R.id.registration_vippie_pass_button);
        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                submitCode();
            }
        });

        root.findViewById(R.id.button_email).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a SingleActivityLogin host can switch to the email login screen; in
                        // any other host this button does nothing.
                        if (getActivity() instanceof SingleActivityLogin) {
                            ((SingleActivityLogin) getActivity()).showFragment(LoginFragment.newInstance());
                        }
                    }
                }
        );
        
        // A code already in the SMS inbox is filled in and submitted at once, before the view is
        // returned; when readCodeFromInbox returns null, the user has to type the code.
        String code = new ActivationCodes().readCodeFromInbox(getActivity());
        if (code != null) {
        	codeField.setText(code);
        	submitCode();
        	Toast.makeText(getActivity(), getResources().getText(R.string.account_activation_sms_obtained), Toast.LENGTH_SHORT).show();
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start listening for SMSs
        if (smsReceiver == null) {
            // The null check prevents a second registration if onResume runs again before onPause.
            smsReceiver = new SmsReceiver(this);

            IntentFilter activationFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            // Filter priority only orders this receiver among the receivers of the ordered SMS
            // broadcast, with higher values first.
            activationFilter.setPriority(4);

            getActivity().registerReceiver(smsReceiver, activationFilter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop listening for SMSs
        if (smsReceiver != null) {
            // Unregistering and clearing the field pairs with onResume, so the receiver is active
            // only while the fragment is resumed and can be registered again later.
            getActivity().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    final void submitCode() {
        // Only an exactly empty field is rejected; a code of spaces still goes on to the request.
        // Any earlier error is cleared.
        if ("".equals(codeField.getText().toString())) {
            codeField.setError(getString(R.string.registration_provisioning_miss));
            return;
        } else {
            codeField.setError(null);
        }
        
        try {
            // Hiding the keyboard is best effort: any exception is logged and the submission
            // continues.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.e(logTag, "Problem hiding keyboard, will not hide", e);
        }
        
        // Without a network, the error is shown on the field and no task starts.
        if (NetworkHelper.isNetworkAvailable(getActivity())) {
            // A submit while a task still runs is ignored, so only one task runs and onDestroy
            // cancels it.
            if (provisionTask != null && provisionTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
            // Each submission gets a new task because an AsyncTask can execute only once; the
            // action carries the code as typed.
            provisionTask = new ProvisioningTask(this, getActivity());
            provisionTask.execute(new ProvisioningAction(codeField.getText().toString()));
        } else {
            codeField.setError(getString(R.string.internet_not_available));
        }
    }

    @Override
    public final String getTitle(final Context c) {
        return c.getString(R.string.registration_provisioning);
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            IOnLoginBtnListener.Type type = IOnLoginBtnListener.Type.PROVISIONING;
        }
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt the worker thread; it has no effect on a task that has
        // already finished.
        if (provisionTask != null) {
            provisionTask.cancel(true);
        }
        super.onDestroy();
    }
}
