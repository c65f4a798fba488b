/*
 * Concrete dialer screen that wires together the dial pad, a balance button and a searching
 * dialog, and decides how a dialed number is called. onResume turns key vibration and tones on or
 * off from the settings, onPause turns both off, and a balance listener stays registered from view
 * creation until onDestroy. The static helpers take the fragment as an argument so the listener
 * and handler classes can reach its fields. callFromDialpad uses the dial pad's formatted result
 * to choose among starting a lookup in the searching dialog, showing that dialog, or calling
 * through placeCall. Screen updates go through a Handler: message 5 carries balance text, and
 * message 10 is sent after each view creation.
 */
package unique.packagename.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import betlic.fortis.yungo.R;

import com.jalvatra.logging.Logger;
import com.jalvatra.settings.Account2;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.add.ActivityResultHandler;
import unique.packagename.dialer.widget.Dialpad;
import unique.packagename.features.balance.Balance;
import unique.packagename.features.balance.BalanceListener;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.balance.IBalanceHandler.OnAction;
import unique.packagename.sip.SipPhoneNumbers;
import unique.packagename.util.StringUtil;

public final class DialerFragment extends BaseDialerFragment {
    /**
     * Wall-clock milliseconds, stamped by callFromDialpad when an unknown number is handed to the
     * searching dialog.
     */
    long lastCallTime;
    private IBalanceHandler balanceHandler;
    private ActivityResultHandler contactAddHandler;

    SearchingDialog searchingDialog;
    Activity activity;

    Dialpad dialpad;
    Button balanceButton;

    private BalanceListener balanceListener = new DialerBalanceListener(this);

    /**
     * Logs region details only when the number is non-empty and has a dial prefix; otherwise it
     * reads the stored country code only when the stored country ISO is empty. It returns nothing
     * and changes no field.
     */
    static void changeNumber(DialerFragment fragment) {
        String number = fragment.dialpad.getNumber();
        if (!number.isEmpty() && !SipPhoneNumbers.getDialPrefix(number).isEmpty()) {
            String userCountryCode = VippieApplication.getSettings().getCountryCode();
            String num_iso = SipPhoneNumbers.getRegionCode(number, userCountryCode);
            new StringBuilder("DialerFragment changeNumber ").append(number).append(" userCountryCode: ")
                    .append(userCountryCode).append(" iso: ").append(num_iso)
                    .append(" CountryCode ").append(SipPhoneNumbers.getCountryCode(number));
            Logger.debug();
        } else if (VippieApplication.getSettings().getCountryIso().isEmpty()) {
            VippieApplication.getSettings().getCountryCode();
        }
    }

    static void openWebPage(DialerFragment fragment) {
        fragment.startActivity(SimpleWebView.createIntent(fragment.getContext()));
    }

    static String getDialedNumber(DialerFragment fragment) {
        return fragment.dialpad.getNumber();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();

        // Built on every view creation with the hosting activity, so it must follow the
        // getActivity call above.
        searchingDialog = new SearchingDialog(this.activity, new DialerSearchingDialogListener(this));
        dialpad = (Dialpad) view.findViewById(R.id.dialer_dialpad);
        dialpad.setListener(this.dialpadListener);
        balanceButton = (Button) view.findViewById(R.id.dialpad_btn_balance);

        balanceButton.setOnClickListener(new BalanceButtonClickListener(this));

        // Each new view starts with an empty number.
        dialpad.setNumber("");
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The feature may be absent, so every later use of balanceHandler checks for null first.
        balanceHandler = VippieApplication.getFeatures().getBalanceHandler();
        if (this.balanceHandler != null) {
            this.balanceHandler.addListener(balanceListener);
            Balance balance = this.balanceHandler.getBalance();
            if (balance != null) {
                // Passes the cached balance text to the handler as message 5 when a balance is
                // already known.
                this.handler.sendMessage(this.handler.obtainMessage(5, balance.text));
            }
        }
        // Sent on every view creation, whether or not a balance handler exists.
        this.handler.sendEmptyMessage(10);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Account2 settings = VippieApplication.getSettings();
        // Re-read on every resume so that settings changed elsewhere take effect here.
        dialpad.setVibration(settings.isVibrationEnabled());
        dialpad.setSounds(settings.isKeytonesEnabled());
        dialpad.setActive(true);
        if (this.balanceHandler != null) {
            IBalanceHandler iBalanceHandler = this.balanceHandler;
            getActivity();
            IBalanceHandler.OnAction action = IBalanceHandler.OnAction.ON_REGISTRATION;
            (new String[1])[0] = "";
            // Asks the balance handler to act on the ON_REGISTRATION event each time the screen
            // resumes.
            iBalanceHandler.handle(action);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        dialpad.setVibration(false);
        dialpad.setSounds(false);
        dialpad.setActive(false);
    }

    @Override
    public final void onDestroy() {
        // The balance listener is removed before the superclass removes the SIP listener.
        if (this.balanceHandler != null) {
            this.balanceHandler.removeListener(this.balanceListener);
            this.balanceHandler = null;
        }
        super.onDestroy();
    }

    protected static void updateParameters() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless a contact-add handler is set.
        if (this.contactAddHandler != null) {
            this.contactAddHandler.handleResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public final String getTitle(final Context context) {
        return context.getString(R.string.more_dialpad);
    }

    static void callFromDialpad(DialerFragment fragment) {
        new StringBuilder("DialerActivity: callFromDialpad: getSipForNumber: ")
                .append(fragment.dialpad.formatNumber(fragment.dialpad.getNumber()));
        Logger.debug();
        if (fragment.dialpad != null) {
            String number = fragment.dialpad.getNumber();
            if (!StringUtil.isEmpty(number)) {
                // There are three outcomes, chosen by formatNumber. When registered, with number
                // checking on and a result of sip_not_found, the lookup starts. A result that is
                // neither sip_not_found nor non_vippie_user shows the dialog. Anything else goes
                // to placeCall, for example sip_not_found while unregistered, or non_vippie_user.
                if (VippieApplication.getSipManager().isRegistered() && fragment.dialpad.numberCheckEnabled
                        && fragment.dialpad.formatNumber(number).equals("sip_not_found")) {
                    // Unknown number: look it up before calling
                    fragment.lastCallTime = System.currentTimeMillis();
                    // Message 0 to the dialog's handler; lastCallTime is stamped just before it,
                    // so it records this attempt.
                    fragment.searchingDialog.handler.sendEmptyMessage(0);
                } else if (!fragment.dialpad.formatNumber(number).equals("sip_not_found")
                        && !fragment.dialpad.formatNumber(number).equals("non_vippie_user")) {
                    new StringBuilder("DialerActivity: smake free call to : ").append(fragment.dialpad.formatNumber(number));
                    Logger.debug();
                    // Message 1 is queued and the dialog is shown at once.
                    fragment.searchingDialog.handler.sendEmptyMessage(1);
                    fragment.searchingDialog.show();
                } else {
                    fragment.placeCall(number, fragment.dialpad.getNonFormattedNumber());
                }
            } else {
                // An empty number is handled by EmptyNumberTask on a new thread, not on the
                // caller's thread.
                new Thread(new EmptyNumberTask(fragment)).start();
            }
        }
    }

    /**
     * Field initializers run at construction, so handler and dialpadListener exist before
     * onCreateView and onViewCreated use them.
     */
    Handler handler = new DialerHandler(this);

    private int pendingAction = 0;

    private DialerEventRelay dialpadListener = new DialerEventRelay(this);
}
