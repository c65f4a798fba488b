package unique.packagename.dialer;

import android.os.Message;

import betlic.fortis.yungo.R;

import unique.packagename.dialer.widget.DialpadListener;
import unique.packagename.features.balance.CurrencyFormatter;
import unique.packagename.features.rate.RateInfo;

/**
 * Passes dialpad events on to the owning DialerFragment. Most of them become message codes on the
 * fragment's handler or on the searching dialog's handler.
 */
final class DialerEventRelay implements DialpadListener
{
    final DialerFragment owner;

    /* synthetic */ DialerEventRelay(DialerFragment var1, byte var2)
    {
        this(var1);
    }

    private DialerEventRelay(DialerFragment var1)
    {
        this.owner = var1;
    }

    @Override
    public final void appendDigit(String var1, int var2)
    {
        // Sends code 7 when there is a number and code 9 when it is empty. The second argument is
        // not used here.
        if(var1.length() > 0)
            this.owner.handler.sendEmptyMessage(7);
        else
            this.owner.handler.sendEmptyMessage(9);
    }

    @Override
    public final void press()
    {
    }

    @Override
    public final void setPressListener(RateInfo var1)
    {
        // getString needs the fragment to be attached, so nothing is built unless it is added.
        if(this.owner.searchingDialog != null && this.owner.isAdded())
        {
            String var2 = String.format(this.owner.getString(R.string.dialer_msg_number_non_vippie), new Object[] { this.owner.getString(R.string.app_name), CurrencyFormatter.withSymbol(var1.rate) });
            Message var3 = new Message();
            var3.what = 2;
            var3.obj = var2;
            this.sendDelayed(var3);
        }
    }

    @Override
    public final void longPress()
    {
        if(this.owner.searchingDialog != null && this.owner.searchingDialog.isShowing())
        {
            Message var1 = new Message();
            var1.what = 1;
            this.sendDelayed(var1);
        }
    }

    @Override
    public final void setDigit(int var1)
    {
        if(var1 == R.id.dialpad_btn_dialer_action)
            DialerFragment.callFromDialpad(this.owner);
    }

    @Override
    public final void clear()
    {
        DialerFragment.updateParameters();
    }

    // delivers the message no earlier than 2.5 s after the last call time
    private void sendDelayed(Message var1)
    {
        long var2 = 0L;
        // If the searching dialog is missing or hidden, the message is dropped rather than sent.
        if(this.owner.searchingDialog != null && this.owner.searchingDialog.isShowing())
        {
            // For example, a last call 1000 ms ago gives a delay of 1500 ms. A last call 4000 ms
            // ago gives -1500, which is clamped to 0.
            long var4 = 2500L - (System.currentTimeMillis() - this.owner.lastCallTime);
            this.owner.searchingDialog.handler.sendMessageDelayed(var1, var4 > 0L ? var4 : var2);
		}
	}
}
