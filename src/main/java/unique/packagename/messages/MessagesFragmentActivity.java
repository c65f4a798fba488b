/*
 * Hosts one conversation screen: it resolves the remote address, contact and initial text from the
 * launch intent, shows them in a toolbar header and passes them to a MessagesFragment. The address
 * may come from a message content URI with an inbound or outbound MIME type, an EXTRA_URI
 * parcelable or a JSON EXTRA_URI_STRING, tried in that order; with none, the activity finishes.
 * While resumed it listens for SIP info messages to show typing state. For non-SMS addresses it
 * subscribes to presence once and unsubscribes in onDestroy, and presence text is queued to the
 * handler through setPresenceStatus.
 */
package unique.packagename.messages;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipFormattedUri;
import com.jalvatra.sip.SipUri;

import java.util.Calendar;

import unique.packagename.BaseFrameActivity;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.contacts.provider.ContactOperations;
import unique.packagename.messages.model.MsgThreadsFilter;
import unique.packagename.sip.SipMessageListener;
import unique.packagename.util.JsonUtils;
import unique.packagename.widget.ConversationActionBarView;

/**
 * Fragment Chat activity. This activity handles conversation.
 *
 */
public class MessagesFragmentActivity extends BaseFrameActivity implements SipMessageListener {
	private final static String logTag = MessagesFragmentActivity.class.getSimpleName();
	/**
	 * Remote address; it stays null only on the failure path, where onCreate finishes.
	 */
	private SipUri remoteUri;
 	/**
 	 * Prefilled text read from EXTRA_TEXT and passed to the fragment.
 	 */
 	private String initialText;
	/** Presence listener */
	private SipUriReceiver presenceListener;
	ConversationActionBarView headerView;
	/**
	 * May stay null; the header click and the screen title both check for it.
	 */
	Contact contact;

    private PresenceHandler handler = new PresenceHandler(this);

    public static Intent createIntent(final Context context, final SipUri remoteUri, final Contact contact,
			final int chatType) {
		final Intent intent = new Intent(context, MessagesFragmentActivity.class);
		// NEW_TASK lets contexts that are not activities start this screen; CLEAR_TOP clears any
		// activities above an existing instance in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXTRA_URI", remoteUri);
		intent.putExtra("EXTRA_CONTACT", contact);
		intent.putExtra("EXTRA_CHAT_TYPE", chatType);
		return intent;
	}

	public static Intent createIntent(final Context context, final SipUri remoteUri, final Contact contact) {
		// The default chat type is the ordinal of MsgThreadsFilter.MESSAGES_FREE.
		return createIntent(context, remoteUri, contact, (MsgThreadsFilter.MESSAGES_FREE.ordinal()));
	}
	
    @Override
    public final void initContentView() {
        this.setContentView(R.layout.conversation_frame);
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        this.headerView = (ConversationActionBarView) this.findViewById(R.id.toolbar_header_view);
        this.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens contact info only when a contact is known.
                if (MessagesFragmentActivity.this.contact != null) {
                    startActivity(ContactInfoActivity.newIntent(MessagesFragmentActivity.this, MessagesFragmentActivity.this.contact));
                }
            }
        });
    }
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// A typed intent names a message row; the two message MIME types differ only in the
		// outgoing flag, and any other type falls through to the extras.
		if( !TextUtils.isEmpty(getIntent().getType())) {
			boolean outgoing;
			boolean messageType = true;
			switch (getIntent().getType()) {
				case "vnd.android.cursor.item/vnd.betlic.fortis.yungo.message": {
					outgoing = false;
					break;
				}

				case "vnd.android.cursor.item/vnd.betlic.fortis.yungo.message.out": {
					outgoing = true;
					break;
				}

				default: {
					outgoing = false;
					messageType = false;
					break;
				}
			}

			if (messageType) {
				// The first row gives the contact id in column 0 and the phone fields used to
				// build the remote address.
				final Cursor cursor = getContentResolver().query(getIntent().getData(), ContactOperations.PROJECTION, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						contact = ContactSourceHolder.contactSource.findContactById(cursor.getLong(0));
						remoteUri = new Phone(cursor.getString(2), cursor.getString(1), cursor.getInt(4), cursor.getString(5), outgoing);
					}

					cursor.close();
				}
			}
		} 

		// Each source is tried only if the earlier ones left remoteUri null.
		if (remoteUri == null) {
			remoteUri = getIntent().getParcelableExtra("EXTRA_URI");
		}

		if(remoteUri == null) {
			final String str = getIntent().getStringExtra("EXTRA_URI_STRING");
			if(!TextUtils.isEmpty(str)) {
				remoteUri = (SipUri) JsonUtils.fromJson(str, SipUri.class);
			}
		}

		// super.onCreate still runs before finish, as the activity lifecycle requires.
		if (remoteUri == null) {
			Toast.makeText(this, "Cannot open Messages without address", Toast.LENGTH_LONG)
					.show();
			super.onCreate(savedInstanceState);
			this.finish();
		} 
		else {
            // The contact comes from the message row, else the extra, else a lookup by address;
            // remoteUri, contact and initialText are all set before super.onCreate, and
            // createFragment reads all three.
            if (contact == null)
                contact = getIntent().getParcelableExtra("EXTRA_CONTACT");
			
			if (contact == null)
                contact = ContactSourceHolder.contactSource.findContactByUri(remoteUri.getFormattedUri());

            if (initialText == null)
				initialText = getIntent().getStringExtra("EXTRA_TEXT");

			super.onCreate(savedInstanceState);
			
			// Resizes the layout for the keyboard and keeps the keyboard hidden on entry.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// fallbackName is used when there is no display name. getScreenTitle and the
			// header then show it.
			if (TextUtils.isEmpty(remoteUri.displayName))
				remoteUri.displayName = remoteUri.fallbackName;

            headerView.setAvatarEnabled(false);
            headerView.bindContact(contact, this.remoteUri.displayName);

			handler = new PresenceHandler(this);
		}
	}

	@Override
    public final Fragment createFragment() {
		// Without an address the screen only finishes, so no fragment is made.
		if (this.remoteUri == null) {
			return null;
		}
		return MessagesFragment.newInstance(this.remoteUri, this.contact, this.initialText, this.getIntent().getIntExtra("EXTRA_CHAT_TYPE", 0));
	}

	@Override
	protected void onResume() {
		super.onResume();

		VippieApplication.getSipManager().getInfoDispatcher().addListener(this);

		// presenceListener doubles as a guard, so repeated resumes subscribe only once; -1 is
		// passed as the contact id when no contact is known.
		if (!remoteUri.isSms && presenceListener == null) {
			final SipFormattedUri sipUri = remoteUri.getFormattedUri();
			presenceListener = new SipUriReceiver(this, sipUri);
			VippieApplication.getSipManager().getPresenceManager().subscribe(this, sipUri, contact != null ? contact.contactId : -1L, presenceListener);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The info listener is active only between onResume and onPause.
		VippieApplication.getSipManager().getInfoDispatcher().removeListener(this);
	}

	@Override
	protected void onDestroy() {
		// Unsubscribes with the same URI and listener that were used to subscribe.
		if (presenceListener != null) {
			VippieApplication.getSipManager().getPresenceManager().unsubscribe(this, presenceListener.sipUri, presenceListener);
		}

		super.onDestroy();
	}

	@Override
	public final String getScreenTitle() {
		// The title prefers the contact name, then the display name, then the user part of the
		// address.
		return contact != null ? contact.name : TextUtils.isEmpty(remoteUri.displayName) ? remoteUri.user : remoteUri.displayName;
	}

	/**
	 * Set the presence status.
	 *
	 * @param status
	 *            Status
	 */
	final void setPresenceStatus(final String status) {
		// Queued on the handler as message 1 carrying the text, rather than applied here.
		final Message msg = handler.obtainMessage(1, status);
		handler.sendMessage(msg);
	}

	@Override
	public final void onSipInfo(final SipUri from, final String content) {
        // Reads the text between the typing_state tags; for example, a body holding
        // <typing_state>stop</typing_state> yields stop. Missing tags make substring throw, which
        // is caught and logged, so malformed notices change nothing.
        try {
            final String startTag = "<typing_state>";
            int start = content.indexOf(startTag) + startTag.length();
            int end = content.indexOf("</typing_state>");
            final String typingState = content.substring(start, end);

            // Senders without a display name are ignored; others must match this conversation's
            // address by display name or by user.
            if ((from.displayName != null)) {
                SipUri user = remoteUri.getFormattedUri();
                if (from.displayName.equals(user.displayName) || from.user.equals(user.user)) {
                	if ("start".equals(typingState)) {
                		headerView.showPresenceView();
                	}else{
                		headerView.showTypingView();}
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "", e);
        }
	}

	/**
	 * Shows the presence status carried by a presence change intent.
	 */
	static void onPresenceChanged(final MessagesFragmentActivity activity, final Intent intent) {
		// Status codes from the intent select a presence string; code 3 shows a minute-granularity
		// relative last-seen time when a positive timestamp is present and offline otherwise, and
		// unknown codes change nothing.
		switch (intent.getIntExtra("onPresenceChangedStatusExtra", 0)) {
			case 2:
				activity.setPresenceStatus(activity.getString(R.string.presence_online));
				break;
			case 3: {
				final long timestamp = intent.getLongExtra("onPresenceChangedTimestampExtra", -1L);
				if (timestamp > 0L) {
					activity.setPresenceStatus(DateUtils.getRelativeTimeSpanString(timestamp,
							Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS).toString());
					break;
				}
				activity.setPresenceStatus(activity.getString(R.string.presence_offline));
				break;
			}
			case 4:
				activity.setPresenceStatus(activity.getString(R.string.presence_away));
				break;
			case 5:
				activity.setPresenceStatus(activity.getString(R.string.presence_busy));
				break;
			default:
				break;
		}
	}
}
