/*
 * Runs the dialer's UI messages by code: 5 sets the balance button text, 7 and 9 both run
 * DialerFragment.changeNumber, 10 asks the application's balance handler to refresh, and 11 puts a
 * number into the dialpad.
 */
package unique.packagename.dialer;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import unique.packagename.VippieApplication;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.balance.IBalanceHandler.OnAction;

final class DialerHandler extends Handler {

    final DialerFragment fragment;

    DialerHandler(DialerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 5 :
                String string = (String)msg.obj;
                // The text is dropped if the fragment is no longer attached, since the message can
                // arrive after the fragment has been removed.
                if(fragment.isAdded()) {
                    fragment.balanceButton.setText(string, TextView.BufferType.SPANNABLE);

                }
                break;
            case 7 :
                DialerFragment.changeNumber(fragment);
                break;
            case 9 :
                DialerFragment.changeNumber(fragment);
                break;
            case 10 :
                IBalanceHandler iBalanceHandler = VippieApplication.getFeatures().getBalanceHandler();
                // The features object may supply no balance handler; then message 10 does nothing.
                if (iBalanceHandler != null) {
                    fragment.getActivity();
                    iBalanceHandler.handle(IBalanceHandler.OnAction.REFRESH);
                    break;
                }
                break;
            case 11 :
                // For codes 5 and 11, msg.obj must be a String; any other type throws
                // ClassCastException.
                fragment.dialpad.setNumber((String)msg.obj);
                break;
        }
    }
}
