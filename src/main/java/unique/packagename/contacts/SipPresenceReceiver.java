/*
 * Converts SIP presence-change broadcasts into a status label shown after the contact name of its
 * owning ContactNumbersFragment. The fragment creates it for one subscribed URI and uses the
 * stored uri to unsubscribe in onDestroyView. Each broadcast is handled on the owner activity's UI
 * thread, where a status code selects a label that is written to owner.presenceLabel and then
 * shown in parentheses through owner.setSubtitle.
 */
package unique.packagename.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import betlic.fortis.yungo.R;

import com.jalvatra.sip.SipUri;

import java.util.Calendar;

final class SipPresenceReceiver extends BroadcastReceiver {
	final ContactNumbersFragment owner;

	/**
	 * Kept so the owner can unsubscribe using the same URI.
	 */
	SipUri uri;

	public SipPresenceReceiver(final ContactNumbersFragment owner, final SipUri uri) {
		this.owner = owner;
		this.uri = uri;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// Moved to the UI thread because setSubtitle changes the activity title.
		owner.getActivity().runOnUiThread(new Runnable() {
			@Override
			public final void run() {

				// 2 = online, 3 = offline, 4 = away, 5 = busy
				switch (intent.getIntExtra("onPresenceChangedStatusExtra", 0)) {
				case 2:
					owner.presenceLabel = owner.getString(R.string.presence_online);
					break;
				case 3:
					String timestamp = null;
					final long time = intent.getLongExtra("onPresenceChangedTimestampExtra", -1);
					// A positive offline timestamp becomes relative text at minute resolution,
					// such as the time since the user was last seen; otherwise a plain offline
					// label is shown.
					if (time > 0) {
						timestamp = DateUtils
								.getRelativeTimeSpanString(time, Calendar.getInstance().getTimeInMillis(),
										DateUtils.MINUTE_IN_MILLIS)
								.toString();
						owner.presenceLabel = timestamp;
					} else
						owner.presenceLabel = owner.getString(R.string.presence_offline);
					break;
				case 4:
					owner.presenceLabel = owner.getString(R.string.presence_away);
					break;
				case 5:
					owner.presenceLabel = owner.getString(R.string.presence_busy);
					break;

				}

				// Unknown codes, including the default 0, keep the previous label but still
				// rewrite the subtitle; with the initial empty label the title ends in "()".
				owner.setSubtitle("(" + owner.presenceLabel + ")");
			}
		});
	}
}
