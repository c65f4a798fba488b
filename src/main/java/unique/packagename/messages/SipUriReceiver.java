package unique.packagename.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.sip.SipUri;

final class SipUriReceiver extends BroadcastReceiver {
	final MessagesFragmentActivity activity;
	SipUri sipUri;

	public SipUriReceiver(MessagesFragmentActivity activity, SipUri sipUri) {
		super();
		this.activity = activity;
		this.sipUri = sipUri;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// Every broadcast is passed on to onPresenceChanged. The stored sipUri is not used here.
		MessagesFragmentActivity.onPresenceChanged(this.activity, intent);
	}
}
