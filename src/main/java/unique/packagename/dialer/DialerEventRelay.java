/*
 * Forwards dialpad events to its DialerFragment. Changes to the dialed number become empty
 * messages 7 or 9 on the fragment's handler. Rate results and found-user events become messages 2
 * and 1 on the searching dialog's handler. The dialer action button starts a call, and clear calls
 * DialerFragment.updateParameters. Every message for the dialog goes through sendDelayed, so it
 * arrives at least 2.5 s after the fragment's lastCallTime.
 */
package unique.packagename.dialer;

import android.os.Message;

import betlic.fortis.yungo.R;

import unique.packagename.dialer.widget.DialpadListener;
import unique.packagename.features.balance.CurrencyFormatter;
import unique.packagename.features.rate.RateInfo;

final class DialerEventRelay implements DialpadListener
{
    final DialerFragment owner;

    DialerEventRelay(DialerFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public final void appendDigit(String number, int mode)
    {
        // A non-empty number sends 7 and an empty one sends 9. The mode argument (0, 1 or 2 from
        // Dialpad) does not change which message is sent.
        if(number.length() > 0)
            this.owner.handler.sendEmptyMessage(7);
        else
            this.owner.handler.sendEmptyMessage(9);
    }

    @Override
    public final void press()
    {
    }

    @Override
    public final void setPressListener(RateInfo rateInfo)
    {
        // getString needs an attached fragment, so nothing is built unless isAdded is true and a
        // searching dialog exists.
        if(this.owner.searchingDialog != null && this.owner.isAdded())
        {
            String text = String.format(this.owner.getString(R.string.dialer_msg_number_non_vippie), new Object[] { this.owner.getString(R.string.app_name), CurrencyFormatter.withSymbol(rateInfo.rate) });
            Message message = new Message();
            message.what = 2;
            message.obj = text;
            this.sendDelayed(message);
        }
    }

    @Override
    public final void longPress()
    {
        // Message 1 is only queued while the searching dialog is on screen. sendDelayed checks
        // this again.
        if(this.owner.searchingDialog != null && this.owner.searchingDialog.isShowing())
        {
            Message message = new Message();
            message.what = 1;
            this.sendDelayed(message);
        }
    }

    @Override
    public final void setDigit(int buttonId)
    {
        // Every other button id is ignored here.
        if(buttonId == R.id.dialpad_btn_dialer_action)
            DialerFragment.callFromDialpad(this.owner);
    }

    @Override
    public final void clear()
    {
        DialerFragment.updateParameters();
    }

    // delivers the message no earlier than 2.5 s after the last call time
    private void sendDelayed(Message message)
    {
        if(this.owner.searchingDialog != null && this.owner.searchingDialog.isShowing())
        {
            // Example: if lastCallTime was 1000 ms ago, the delay is 1500 ms. If it was 3000 ms
            // ago, the delay is -500 and is clamped to 0, so the message goes out at once.
            long delay = 2500L - (System.currentTimeMillis() - this.owner.lastCallTime);
            this.owner.searchingDialog.handler.sendMessageDelayed(message, delay > 0L ? delay : 0L);
		}
	}
}
