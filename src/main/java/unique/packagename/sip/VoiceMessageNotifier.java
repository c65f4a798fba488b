/*
 * Watches message broadcasts for a "Voice-Message: N/M" line and starts EventsSyncService when the
 * first count rises above the last count seen.
 */
package unique.packagename.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unique.packagename.events.sync.EventsSyncService;

public class VoiceMessageNotifier {
	static final String tag = VoiceMessageNotifier.class.getSimpleName();
	static final Pattern voiceMessagePattern = Pattern.compile("Voice-Message: ([0-9]+)/([0-9]+)");
	/**
	 * Holds the last first-group count; it starts at 0 and is overwritten on every match, so a
	 * drop lowers the baseline.
	 */
	int voiceMessageCount;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String body = intent.getStringExtra("EXTRA_MESSAGE_BODY");

			Pair<Integer, Integer> voiceMessageCounts;
			Matcher m = voiceMessagePattern.matcher(body);
			if (m.find()) {
				voiceMessageCounts = new Pair<>(
						Integer.valueOf(m.group(1)),
						Integer.valueOf(m.group(2)));
			} else {
				voiceMessageCounts = null;
			}
			if (voiceMessageCounts != null) {
				new StringBuilder("mVoiceMessagesCount=")
						.append(voiceMessageCounts.first)
						.append(" mVoiceMessagesAll=")
						.append(voiceMessageCounts.second);
				// For example, with 0 stored, "Voice-Message: 2/5" starts a sync and stores 2, and
				// a later "1/5" only stores 1.
				if (voiceMessageCounts.first > voiceMessageCount) {
					// new voice message
					EventsSyncService.start(context);
				}
				voiceMessageCount = voiceMessageCounts.first;
			}
		}
	};
}
