/*
 * Shows SIP registration state as an icon in an ImageView. updateStatus reads the SipManager's
 * state and maps it to one of three string ids. setStatus maps each id to a drawable, and the
 * registered state uses the user profile's presence icon. registerListener attaches a
 * PresenceSipListener, which pushes later state changes through the handler created here, and
 * unregisterListener removes the same listener instance.
 */
package unique.packagename.dialer;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import betlic.fortis.yungo.R;

import com.jalvatra.sip.SipCallListener;
import com.jalvatra.sip.SipManager;

import unique.packagename.VippieApplication;
import unique.packagename.features.profile.UserProfileManager;

public final class PresenceIndicator
{
    /**
     * Created with new Handler(), so it posts to the looper of the thread that builds the
     * indicator. PresenceSipListener runs every icon update through it.
     */
    Handler handler;
	ImageView statusIcon;
    private SipManager sipManager;
    /**
     * One instance is made per indicator, so registerListener and unregisterListener always add
     * and remove the same object.
     */
    SipCallListener registrationListener;

    public PresenceIndicator(ImageView statusIcon)
    {
        this.registrationListener = new PresenceSipListener(this);
        this.handler = new Handler();
        this.sipManager = VippieApplication.getSipManager();
        this.statusIcon = statusIcon;
	}

    public final void updateStatus()
    {
        // Registered is checked before registering, so a manager reporting both shows the
        // registered icon.
        if(this.sipManager.isRegistered())
            this.setStatus(R.string.account_registered);
        else
        {
            if(this.sipManager.isRegistering())
                this.setStatus(R.string.account_trying_register);
            else
                this.setStatus(R.string.account_not_registered);
        }
    }

    public final void setStatus(int statusId)
    {
        // An unknown id still makes the icon visible but leaves its image unchanged.
        this.statusIcon.setVisibility(View.VISIBLE);
        switch(statusId)
        {
            // The not-registered and trying-to-register states both show the offline icon and
            // differ only in their string id.
            case R.string.account_not_registered:
                this.statusIcon.setImageResource(R.drawable.presence_offline);
                break;
            case R.string.account_trying_register:
                this.statusIcon.setImageResource(R.drawable.presence_offline);
                break;
            case R.string.account_registered:
                // This reads the presence status at the moment of the call, so the icon is only as
                // fresh as the last updateStatus or setStatus call.
                this.statusIcon.setImageResource(UserProfileManager.getPresenceIcon(UserProfileManager.getInstance().getPresenceStatus()));
                break;
        }
	}

    public final void registerListener()
    {
        this.sipManager.addListener(this.registrationListener);
	}

    public final void unregisterListener()
    {
        this.sipManager.removeListener(this.registrationListener);
	}
}
