/*
 * Keeps a set of SipMessageListener callbacks and passes each SIP INFO notification to all of
 * them. MessagesReceiver takes SIP INFO broadcasts and cuts the XML out of the raw body with
 * extractSipInfoXml. When it finds some, it hands the XML to the settings object of the SIP
 * manager.
 */
package unique.packagename.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.log.Logger;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.sip.SipUri;

import java.util.concurrent.CopyOnWriteArraySet;

import unique.packagename.VippieApplication;

public final class SipMessagesManager extends com.jalvatra.sip.BaseMessagesManager {
	/**
	 * A copy-on-write set ignores duplicate registrations, and notifySipInfo iterates over a
	 * snapshot, so listeners can add or remove themselves during a callback.
	 */
	private final CopyOnWriteArraySet<SipMessageListener> listeners = new CopyOnWriteArraySet<SipMessageListener>();

	protected SipMessagesManager() {
	}

	@Override
	public final void addListener(SipMessageListener listener) {
		listeners.add(listener);
	}

	@Override
	public final void removeListener(SipMessageListener listener) {
		listeners.remove(listener);
	}

	@Override
	public final void notifySipInfo(SipUri uri, String sipInfoBody) {
		for (SipMessageListener listener : listeners) {
			listener.onSipInfo(uri, sipInfoBody);
		}
	}

	/**
	 * Returns the text from "<?xml" up to the end tag, or "" when either tag is not found. Any
	 * exception, such as a null raw, is logged and also gives "".
	 */
	public static String extractSipInfoXml(String raw) {
		try {
			final String infoStartTag = "<?xml";
			final String infoEndTag = "</info>";
			// For example, "hdr<?xml v='1'?><info>a</info>x" gives "<?xml v='1'?><info>a</info>".
			// When "<?xml" is missing, body_start is -1 and the check below rejects it.
			int body_start = raw.indexOf(infoStartTag);
			// the end index includes the whole end tag
			int body_end = raw.indexOf(infoEndTag, body_start);
			if (body_start >= 0 && body_end >= 0) {
				return raw.substring(body_start, body_end + infoEndTag.length());
			}
		} catch (Exception e) {
			Logger.error("SipMessagesManager: error parsing sipinfo: " + raw, e);
		}
		return "";
	}

	public static class MessagesReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if ("betlic.fortis.yungo.SIP_INFO_MSG".equals(intent.getAction())) {
				String rawMsg = intent.getStringExtra("EXTRA_SIP_INFO_BODY");
				SipUri uri = SipUri.parse(intent.getStringExtra("EXTRA_URI"));
				String msg = SipMessagesManager.extractSipInfoXml(rawMsg);
				// A broadcast with no XML body is dropped.
				if (!"".equals(msg)) {
					VippieApplication.getSipManager().getSettings().notifySipInfo(uri, msg);
				}
			}
		}
	}

	@Override
	protected final void handleMessage(SipMessage message) {
		super.handleMessage(message);
	}

	@Override
	protected final void release() {
		super.release();
	}
}
