/*
 * Base fragment for the dialer screen. It inflates the dialer layout, keeps a SIP listener
 * registered with the shared SIP manager from onCreate until onDestroy, and turns a dialed number
 * into a call. onViewCreated reads the hosting activity's intent action to set get-number mode
 * before placeCall can use it. placeCall sends emergency numbers through the application's direct
 * call path. Otherwise, outside get-number mode, it builds a SIP URI marked as coming from the
 * dial pad and opens the call screen with it; in get-number mode it starts no call.
 */
package unique.packagename.dialer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import betlic.fortis.yungo.R;

import com.jalvatra.logging.Logger;
import com.jalvatra.sip.SipCallListener;
import com.jalvatra.sip.SipManager;
import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;
import unique.packagename.VippieFragment;
import unique.packagename.calling.CallActivity;
import unique.packagename.registration.CountryPrefixResolver;
import unique.packagename.settings.SettingsManagerImpl;

public abstract class BaseDialerFragment extends VippieFragment {
    private SipManager sipManager;
    /**
     * Set in onViewCreated and true only when the intent action is ACTION_GET_NUMBER; an intent
     * with no action leaves the previous value, which is false for a new instance.
     */
    private boolean getNumberMode;

    /**
     * The same instance is added in onCreate and removed in onDestroy, so replacing it in between
     * would make the removal miss the registered listener.
     */
    private SipCallListener sipListener = new DialerSipCallListener(this);

    protected static void onRegistrationSucceeded() {
    }

    protected static void onRegistrationFailed() {
    }

    protected static void onCallConnected() {
    }

    protected static void onCallFailed() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialer, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is fetched once and kept so that onDestroy removes the listener from the
        // same object it was added to.
        this.sipManager = VippieApplication.getSipManager();
        this.sipManager.addListener(this.sipListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Intent intent = getActivity().getIntent();

        // Any non-null action first resets the mode, so only ACTION_GET_NUMBER ends with it set.
        if (intent.getAction() != null) {
            this.getNumberMode = false;
            if (intent.getAction().equals("ACTION_GET_NUMBER")) {
                Logger.info();
                this.getNumberMode = true;
            }
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate so the manager no longer calls back into a
        // destroyed fragment.
        this.sipManager.removeListener(this.sipListener);
    }


    protected final void placeCall(String number, String nonFormattedNumber) {
        // Emergency numbers bypass SIP and get-number mode entirely and go straight to the
        // application's direct call path.
        if (EmergencyNumbers.isEmergencyNumber(number)) {
            VippieApplication.callNumber(number);
        } else {
            StringBuilder sb = new StringBuilder("Call thru state: ");
            SettingsManagerImpl.getInstance();
            sb.append(false);
            Logger.debug();
            if (this.getNumberMode) {
                SettingsManagerImpl.getInstance();
            } else {
                SettingsManagerImpl.getInstance();
                CountryPrefixResolver.isValidNumber(number);
                // The URI is built from both the formatted number and the raw input, and
                // fromDialpad is set before the URI string is taken for the call screen.
                SipUri sipUri = new SipUri(number, "", nonFormattedNumber, "");
                sipUri.fromDialpad = true;
                CallActivity.startCall(getActivity(), sipUri.getUriString(), false);
            }
        }
    }

    public void nop(View view) {
    }
}
