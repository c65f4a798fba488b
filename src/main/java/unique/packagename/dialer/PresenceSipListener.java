/*
 * Receives SIP registration callbacks for a PresenceIndicator and turns three of them into icon
 * updates. Unregistration forces the offline state. A successful or failed registration re-reads
 * the manager's state through updateStatus. Each update is posted to the indicator's handler, so
 * setStatus runs on that handler's thread and not on the callback's thread. Registering, shutdown
 * and network-change callbacks do nothing.
 */
package unique.packagename.dialer;

import betlic.fortis.yungo.R;

import com.jalvatra.sip.SipCallListener;

final class PresenceSipListener implements SipCallListener
{
    final PresenceIndicator owner;

    PresenceSipListener(PresenceIndicator owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onRegistering()
    {
    }

    @Override
    public final void onShutdown()
    {
    }

    @Override
    public final void onUnregistered()
    {
        // Posts nothing if the indicator has no icon view.
        if(this.owner.statusIcon != null)
        {
            owner.handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // Sets the not-registered status directly instead of asking the manager,
                    // unlike the other two callbacks.
                    owner.setStatus(R.string.account_not_registered);
                }
                });
        }
    }

    @Override
    public final void onRegistered()
    {
        if(this.owner.statusIcon != null)
        {
            owner.handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                	owner.updateStatus();
                }
            });
        }
    }

    @Override
    public final void onRegistrationFailed(int code, int lastCode)
    {
        // A failure does not force the offline icon. updateStatus decides, so a manager that is
        // still registering shows the trying state.
        if(this.owner.statusIcon != null)
        {
            owner.handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                	owner.updateStatus();
                }
            });
        }
    }

    @Override
    public final void onNetworkChanged()
    {
    }
}
