/*
 * Turns presence broadcasts for one SIP address into the text and avatar badge of a
 * ContactCallLogInfoFragment. The fragment is held weakly, and updates run on its activity's UI
 * thread. The sipUri is kept so the fragment can unregister this receiver later.
 */
package unique.packagename.callslog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import betlic.fortis.yungo.R;

import com.jalvatra.sip.SipUri;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Presence Receiver for Callslog details fragment.
 */
final class PresenceReceiver extends BroadcastReceiver
{
	/**
	 * Weak so that a registered receiver does not keep a destroyed fragment alive. Broadcasts are
	 * ignored once the fragment is gone or detached.
	 */
	private final WeakReference<ContactCallLogInfoFragment> fragmentRef;
	SipUri sipUri;

	public PresenceReceiver(ContactCallLogInfoFragment fragment, SipUri sipUri) {
		this.fragmentRef = new WeakReference<ContactCallLogInfoFragment>(fragment);
		this.sipUri = sipUri;
	}

	@Override
	public final void onReceive(final Context paramContext, final Intent intent) {
		final ContactCallLogInfoFragment fragment = fragmentRef.get();
		if(fragment != null && fragment.getActivity() != null) {

			fragment.getActivity().runOnUiThread(new Runnable() {
				public void run() {

					// Statuses 2 to 5 map to online, offline, away and busy. Any other value,
					// including 0 when the extra is missing, leaves presenceText unchanged.
					int status = intent.getIntExtra("onPresenceChangedStatusExtra", 0);
					switch (status) {
					case 2: 
						fragment.presenceText = fragment.getString(R.string.presence_online);
						break;
					case 3:
						long miliseconds = intent.getLongExtra("onPresenceChangedTimestampExtra", -1);
						// A positive timestamp becomes a relative span with minute resolution; for
						// example, a value 300000 ms before now gives "5 minutes ago". A missing
						// extra yields -1 and the plain offline string.
						if(miliseconds > 0) {
							fragment.presenceText = android.text.format.DateUtils
									.getRelativeTimeSpanString(miliseconds, Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
						} else{
							fragment.presenceText = fragment.getString(R.string.presence_offline);
						}
						break;
					case 4: 
						fragment.presenceText = fragment.getString(R.string.presence_away);
						break;
					case 5:
						fragment.presenceText = fragment.getString(R.string.presence_busy);
						break;
					default:
						break;
					}

					// The view and badge are updated only when the text actually differs, so
					// repeated identical broadcasts change nothing.
					if(!fragment.presenceStatus.getText().equals(fragment.presenceText)) {
						fragment.presenceStatus.setText(fragment.presenceText);
						switch (status) {
						case 2: 
							fragment.avatarIcon.setBackgroundResource(R.drawable.online);
							break;
						case 3:
							fragment.avatarIcon.setBackgroundResource(R.drawable.offline);
							break;
						case 4: 
							fragment.avatarIcon.setBackgroundResource(R.drawable.away);
							break;
						case 5:
							fragment.avatarIcon.setBackgroundResource(R.drawable.busy);
							break;
						default:
							// For an unknown status the text may still be set, but the badge is
							// left as it was.
							return;
						}
					}
				}
			});
		}
	}
}
