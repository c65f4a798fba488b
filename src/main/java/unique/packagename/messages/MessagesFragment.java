/*
 * Shows one conversation with a single remote number on top of BaseMessagesFragment, and sends
 * text, audio and attachments to it. Five cursor loaders share the work: loader 0 lists the
 * conversation and, on delivery, marks its unread incoming messages as read. Loaders 1 and 2 turn
 * a timestamp into a list position to scroll or jump to. Loaders 3 and 4 search forward or
 * backward for text and hand the found timestamp to loader 2. The contact is resolved in
 * onCreateView from the arguments, the activity intent or a number lookup, and it feeds calls, the
 * encryption state, message threads and the background image. Whether a text goes as SMS is
 * decided on each send from the stored conversation; once SMS is chosen, sipUri.isSms is set,
 * which then stops typing notices and attachments.
 */
package unique.packagename.messages;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.logging.Logger;
import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.contacts.add.ActivityResultHandler;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.MessageEventData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.PolicyDao;
import unique.packagename.service.ServiceDispatcher;
import unique.packagename.service.ServiceTask;
import unique.packagename.service.SipService;
import unique.packagename.sip.NumberFormatter;

public final class MessagesFragment extends BaseMessagesFragment {
	/**
	 * Counts the matching rows and the distinct date values up to a timestamp; setCursor adds the
	 * two to get a list position.
	 */
	private static final String[] countProjection = new String[] { "count(events._id)", "count(DISTINCT date)" };
	/**
	 * Search loaders need only the timestamp of each hit, which they pass on to the jump loader.
	 */
	private static final String[] timestampProjection = new String[] { "timestamp" };
	/**
	 * Resolved in onCreateView; several users here fall back to the address or a display name when
	 * it is null.
	 */
	private Contact contact;
	/**
	 * When set, receives each activity result after the base class has handled it.
	 */
	private ActivityResultHandler attachmentResultHandler;

    @Override
    public final void onLoadFinished(final Loader loader, final Object data) {
        this.setCursor(loader, (Cursor) data);
    }

    /**
     * The argument keys match the extras MessagesFragmentActivity puts in its intent, so
     * onCreateView can read EXTRA_CONTACT from either source.
     */
    public static MessagesFragment newInstance(final SipUri remoteUri, final Contact contact, final String text, final int chatType) {
		final MessagesFragment fragment = new MessagesFragment();
		final Bundle bundle = new Bundle();
		bundle.putParcelable("EXTRA_URI", remoteUri);
		bundle.putParcelable("EXTRA_CONTACT", contact);
		bundle.putString("EXTRA_TEXT", text);
		bundle.putInt("EXTRA_CHAT_TYPE", chatType);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.messages, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			// Search runs inside an action mode driven by the inherited multiChoiceCallback, after
			// any open picker is closed.
			case R.id.action_messages_search: {
				dismissPicker();
				((AppCompatActivity)getActivity()).startSupportActionMode(multiChoiceCallback);
				break;
			}
			case R.id.action_messages_audio_call: {
				// Same call as startCall, but with the last flag false.
				CallActivity.startCallWithContact(getActivity(), sipUri.getFormattedUri(), contact, false);
				break;
			}
		}
		// Both handled items still pass to super, which decides the return value.
		return super.onOptionsItemSelected(item);
	}

    @Override
    protected final int getLayoutId() {
        return R.layout.messages;
    }

    @Override
	public final Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
		// An unknown id falls through every case and returns null.
		CursorLoader loader = null;
		switch (id) {
			case 0:
				// Loads the whole conversation for this number, oldest first, which is the order
				// the position counts of loaders 1 and 2 rely on.
				loader = new CursorLoader(getActivity(), MessagesContract.messagesUri, MessagesContract.projection, "number=?",
						new String[] { sipUri.getNumber() }, "timestamp");
				break;
			case 1:
				// Loaders 1 and 2 build the same count query and differ only in how setCursor
				// moves the list; with no timestamp in the bundle, the bound is -1.
				final long pos = bundle.getLong("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", -1);
				loader = new CursorLoader(getActivity(), MessagesContract.messagesUri, countProjection, "timestamp<= ? AND number=?",
						new String[] { String.valueOf(pos), sipUri.getNumber() }, "timestamp");
				break;
			case 2:
				final long pos2 = bundle.getLong("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", -1);
				loader = new CursorLoader(getActivity(), MessagesContract.messagesUri, countProjection, "timestamp<= ? AND number=?",
						new String[] { String.valueOf(pos2), sipUri.getNumber() }, "timestamp");
				break;
			case 3:
				// Forward search: rows after the last hit in ascending order, so the first row is
				// the next match.
				final long lastTimestamp = bundle.getLong("EXTRA_SEARCH_TIMESTAMP", -1);
				final String text = bundle.getString("EXTRA_SEARCH_TEXT");

				// Each message subtype keeps its searchable text in its own column: subtypes 0 and
				// 7 in data1, subtypes 2, 3 and 6 in data5, and subtype 5 in data2. The text is
				// wrapped in % so that LIKE matches it anywhere in the value.
				loader = new CursorLoader(getActivity(), MessagesContract.messagesUri, timestampProjection,
						"timestamp> ? AND number=? AND ((data1 like ? AND subtype==0 ) OR (data5 like ? AND subtype==6 ) OR (data1 like ? AND subtype==7 ) "
								+ "OR (data5 like ? AND subtype==2 ) OR (data5 like ? AND subtype==3 ) OR (data2 like ? AND subtype==5 ))", new String[] { String.valueOf(
										lastTimestamp), sipUri.getNumber(), "%" + text + "%", "%" + text + "%", "%" + text + "%", "%" + text + "%", "%" + text + "%", "%" + text + "%"
						}, "timestamp");
				break;
			case 4:
				// Backward search: rows before the last hit, still in ascending order, so
				// setCursor takes the last row as the nearest earlier match.
				final long lastTimestamp2 = bundle.getLong("EXTRA_SEARCH_TIMESTAMP", -1);
				final String text2 = bundle.getString("EXTRA_SEARCH_TEXT");

				loader = new CursorLoader(getActivity(), MessagesContract.messagesUri, timestampProjection,
						"timestamp< ? AND number=? AND ((data1 like ? AND subtype==0 ) OR (data5 like ? AND subtype==6 ) OR (data1 like ? AND subtype==7 ) "
								+ "OR (data5 like ? AND subtype==2 ) OR (data5 like ? AND subtype==3 ) OR (data2 like ? AND subtype==5 ))", new String[] { String.valueOf(
										lastTimestamp2), sipUri.getNumber(), "%" + text2 + "%", "%" + text2 + "%", "%" + text2 + "%", "%" + text2 + "%", "%" + text2 + "%", "%" + text2 + "%"
						}, "timestamp");
				break;
		}

		return loader;
	}

	@Override
	protected final void setRecordMode(final boolean recording) {
		if (!sipUri.isSms) {
			ServiceDispatcher.getInstance().post(new ServiceTask() {
				@Override
				public final void execute(SipService service) {
					if (recording)
						SipService.sendMessage("<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><typing_state>start</typing_state></info>\r\n", MessagesFragment.this.sipUri.getFormattedUri(), "info/typing+xml", null);
					else
						SipService.sendMessage("<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><typing_state>stop</typing_state></info>\r\n", MessagesFragment.this.sipUri.getFormattedUri(), "info/typing+xml", null);
				}
			});
		}
	}

	@Override
	protected final IEntryTypeProvider getEntryTypeProvider() {
		return new EventEntryTypeProvider();
	}

	@Override
	protected final int getChatType() {
		return 3;
	}

	@Override
	protected final void onAttachClicked() {
		if (!sipUri.isSms) {
			hideAttachMenu();
			showAttachMenu();
		}
		else
			Toast.makeText(getActivity(), String.format(getString(R.string.message_not_vippie), getString(R.string.app_name)), Toast.LENGTH_LONG).show();
	}

	private ImageView attachmentButton;
	private ImageButton cameraButton;
	private View attachmentPanel;
	/**
	 * Mirrors whether attachmentPanel is visible; hideBackground flips it on every call.
	 */
	private boolean attachmentPanelOpen = false;

	/* Send document */
	private LinearLayout sendFromGalleryLayout;
	private LinearLayout shareContactLayout;
	private LinearLayout sendLocationLayout;
	private LinearLayout sendDocumentLayout;

	/**
	 * Toggles rather than only hides: an open panel is closed and the button goes back to the add
	 * icon, while a closed panel is opened with a close icon. Callers that only want to close
	 * check attachmentPanelOpen first, as showKeyboard does.
	 */
	final void hideBackground() {
		if(attachmentPanelOpen) {
			attachmentPanel.setVisibility(View.GONE);
			attachmentButton.setImageResource(R.drawable.ic_list_add);
        } else {
			attachmentPanel.setVisibility(View.VISIBLE);
			attachmentButton.setImageResource(R.drawable.ic_close_white_24);
        }

		attachmentPanelOpen = !attachmentPanelOpen;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);

		attachmentButton = (ImageView) result.findViewById(R.id.button_attachment);
		// The attachment button toggles the panel and also closes the attach menu.
		attachmentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideBackground();
				hideAttachMenu();
			}
		});

		cameraButton = (ImageButton) result.findViewById(R.id.btn_open_camera);
		attachmentPanel = result.findViewById(R.id.panel_attachment);
		sendFromGalleryLayout = (LinearLayout) result.findViewById(R.id.send_from_gallery);
		shareContactLayout = (LinearLayout) result.findViewById(R.id.share_contact);
		sendLocationLayout = (LinearLayout) result.findViewById(R.id.send_location);
		sendDocumentLayout = (LinearLayout) result.findViewById(R.id.send_document);

		// One listener serves the camera button and the four panel entries, which it tells apart
		// by view id.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_open_camera: {
						capturePhoto();
						break;
					}

					case R.id.send_from_gallery: {
						pickMedia();
						break;
					}

					case R.id.share_contact: {
						Intent intent = ContactsFragmentActivity.newIntent(getContext(), ContactPickMode.PICK_CONTACT_ID, ContactsFilter.ALL);
						// Request code 31 marks a contact picked for sharing; its result comes
						// back through onActivityResult.
						startActivityForResult(intent, 31);
						break;
					}

					case R.id.send_location: {
						openMap();
						break;
					}

					case R.id.send_document: {
						openDocumentPicker();
						break;
					}
				}
			}
		};

		cameraButton.setOnClickListener(listener);
		sendFromGalleryLayout.setOnClickListener(listener);
		shareContactLayout.setOnClickListener(listener);
		sendLocationLayout.setOnClickListener(listener);
		sendDocumentLayout.setOnClickListener(listener);

        if (!isFreeChat()) {
			attachmentButton.setVisibility(View.GONE);
			cameraButton.setVisibility(View.GONE);
			voiceButton.setVisibility(View.GONE);
        }
		final Intent intent = getActivity().getIntent();

		// Arguments come first because newInstance fills them; the activity intent is the fallback
		// when the fragment has no arguments.
		if(getArguments() != null) {
			contact = getArguments().getParcelable("EXTRA_CONTACT");
		} else {
			contact = intent.getParcelableExtra("EXTRA_CONTACT");
		}

		// Without a passed contact, one is found or created from the number.
		if (contact == null) {
			// SMS numbers are looked up in their prefixed form
			final String number;
			if (sipUri.isSms) {
				final String prefix = VippieApplication.getSettings().getNumberPrefix();
				number = NumberFormatter.format(sipUri.user, prefix);
			} else {
				number = sipUri.user;
			}
			contact = ContactSourceHolder.contactSource.findContactByNumberOrCreate(number, false);
		}

        // The launch intent may carry shared content, an attachment or text; each handler runs
        // only after the views and the contact are ready.
        handleShareIntent(getActivity().getIntent());
		handleAttachmentIntent(getActivity().getIntent());
        handleTextIntent(getActivity().getIntent());

		return result;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The base class sees every result first; attachmentResultHandler sees it only when one is
		// set.
		if (attachmentResultHandler != null) {
			attachmentResultHandler.handleResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected final EventData createAudioEvent(final String filePath, final int duration)
	{
		// The base event gets a thread, built from the contact when one is known and otherwise
		// named from the event's display name; a null event is returned unchanged.
		final EventData eventData = super.createAudioEvent(filePath, duration);
		if(eventData!=null)
		{
			if (contact != null)
				eventData.thread = ThreadData.fromContact(eventData, contact);
			else
				eventData.thread = new ThreadData(eventData, eventData.displayName);
		}
		return eventData;
	}

	@Override
	protected final void startCall()
	{
		CallActivity.startCallWithContact(getActivity(), sipUri.getFormattedUri(), contact, true);
	}

    /* SEND MESSAGES */

    @Override
    protected final void sendTextMessage(final String text) {
        // The type is read from stored messages before sending; either SMS type switches this
        // conversation's sipUri to SMS for good, which also affects later typing notices and
        // attachments.
        final SentMessageType messageType = getCheckedEvents();
        if (messageType == SentMessageType.FIRST_SMS_MESSAGE || messageType == SentMessageType.SMS_MESSAGE ) {
            this.sipUri.isSms = true;
        }
        // Built after the isSms switch, so the message uses the updated sipUri.
        final MessageEventData textMessage = MessageEventData.createMessage(this.sipUri.getFormattedUri(), text, this.contact);
        textMessage.setReplay(this.replyEvent);
        // State -2 marks a message to a verified number as encrypted; isEncrypted applies the same
        // test.
        if (this.contact != null && this.contact.getFirstNonTemporaryPhone() != null && this.contact.getFirstNonTemporaryPhone().verified) {
            textMessage.putExtra("state", -2); // to display it as encrypted
        }
        // The reply is cleared only after the message has taken it.
        textMessage.markDirty(this.getActivity());
        this.clearReply();

        // After the first SMS, loader 0 is restarted, which rebuilds the conversation query from
        // the now-SMS sipUri.
        if (messageType == SentMessageType.FIRST_SMS_MESSAGE) {
            final Bundle bundle = new Bundle();
            bundle.putLong("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", getActivity().getIntent().getLongExtra("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", -1));
            this.getLoaderManager().restartLoader(0, bundle, MessagesFragment.this);
        }
    }
    /* SEND MESSAGES */

    @Override
    protected final void showKeyboard(final boolean show) {
        super.showKeyboard(show);
        // Closes an open attachment panel when the keyboard changes; because hideBackground
        // toggles, the check keeps it from reopening a closed panel.
        if(this.attachmentPanelOpen)
        {
            this.hideBackground();
        }
    }

    @Override
    protected final boolean isEncrypted() {
        return (this.contact != null && this.contact.getFirstNonTemporaryPhone() != null && this.contact.getFirstNonTemporaryPhone().verified);
    }

    /**
     * Decides the send type from the pay value of the first stored message for this number, in the
     * provider's default order. Pay 1 gives SMS_MESSAGE; otherwise a free chat gives FREE_MESSAGE
     * and any other chat gives FIRST_SMS_MESSAGE. With no stored rows, or if the query throws, a
     * free chat still gives FREE_MESSAGE and any other chat FIRST_SMS_MESSAGE. Example: a chat
     * that is not free, whose first row has pay 0, returns FIRST_SMS_MESSAGE.
     */
    private SentMessageType getCheckedEvents() {
        final Cursor cursor = getActivity().getContentResolver().query(MessagesContract.messagesUri,
                new String[] { "pay" },
                "number=?" , new String[]{this.sipUri.getNumber()},
                        null);
        SentMessageType sentMessageType;
        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                if (this.isFreeChat() || cursor.getInt(0)==1)
                    sentMessageType = cursor.getInt(0)==1 ? SentMessageType.SMS_MESSAGE : SentMessageType.FREE_MESSAGE;
                else
                    sentMessageType = SentMessageType.FIRST_SMS_MESSAGE;
            }
            else
                sentMessageType = this.isFreeChat() ? SentMessageType.FREE_MESSAGE : SentMessageType.FIRST_SMS_MESSAGE;
        }
        catch (Exception e)
        {
            Logger.error(e);
            sentMessageType = this.isFreeChat() ? SentMessageType.FREE_MESSAGE : SentMessageType.FIRST_SMS_MESSAGE;
        }
        finally
        {
            // Closed in finally so that a failed read still releases the cursor.
            if (cursor != null)
                cursor.close();
        }
        return sentMessageType;
    }

	@Override
	public final void setCursor(Loader<Cursor> loader, final Cursor arg1) {
		switch (loader.getId()) {
			case 0:
				super.setCursor(loader, arg1);
				// mark unread incoming messages of this conversation as read
				final Cursor cursor = getActivity().getContentResolver().query(MessagesContract.messagesUri, MessagesContract.projection, "number=? AND direction=1 AND new=1", new String[] { sipUri.getNumber() }, null);
				// The query only decides whether an update is needed, and its cursor is closed
				// before the update runs.
				if (cursor != null && cursor.moveToFirst())
				{
					new StringBuilder("markMessageAsRead count:").append(cursor.getCount());
					Logger.debug();
					cursor.close();
					// In both branches new goes to 0 and dirty to 1; state 1 is written as well
					// only when mark-as-seen is enabled.
					final ContentValues values = new ContentValues();
					if (VippieApplication.getSettings().isMarkAsSeenEnabled())
					{
						values.put("new", 0);
						values.put("state", 1);
						values.put("dirty", 1);
					}
					else
					{
						values.put("new", 0);
						values.put("dirty", 1);
					}
					// Uses the same where clause as the query, so only this conversation's unread
					// incoming rows change.
					getActivity().getContentResolver().update(MessagesContract.messagesUri, values, "number=? AND direction=1 AND new=1", new String[] { sipUri.getNumber() });
				}
				else if (cursor != null)
					cursor.close();
				break;
			case 1:
				if (arg1.moveToFirst()) {
					// Position is matched rows plus distinct dates minus one; for example, 10 rows
					// over 3 dates gives 12.
					getListView().smoothScrollToPosition(arg1.getInt(0) + arg1.getInt(1) - 1);
				}

				// Stopped so that later data changes do not replay the scroll.
				loader.stopLoading();
				break;
			case 2:
				if (arg1.moveToFirst()) {
					// Same position as loader 1, but it jumps without animation; search results
					// land here.
					getListView().setSelection(arg1.getInt(0) + arg1.getInt(1) - 1);
				}

				loader.stopLoading();
				break;
			case 3:
				if (arg1.moveToFirst()) {
					// The first ascending row is the nearest match after the previous one and
					// becomes the new search point.
					lastSearchTimestamp = arg1.getLong(0);

					final Bundle bundle = new Bundle();
					bundle.putLong("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", lastSearchTimestamp);

					// Restarted rather than reused, so each new timestamp gets a fresh query.
					getLoaderManager().restartLoader(2, bundle, MessagesFragment.this);
				} else {
					// With no further match, lastSearchTimestamp stays unchanged.
					Toast.makeText(getContext(), getText(R.string.messages_search_highlight_error), Toast.LENGTH_LONG).show();
				}

				loader.stopLoading();
				break;
			case 4:
				// The last row is the nearest match before the previous one.
				if (arg1.moveToLast()) {
					lastSearchTimestamp = arg1.getLong(0);

					final Bundle bundle = new Bundle();
					bundle.putLong("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", lastSearchTimestamp);

					getLoaderManager().restartLoader(2, bundle, MessagesFragment.this);
				} else {
					Toast.makeText(getContext(), getText(R.string.messages_search_highlight_error), Toast.LENGTH_LONG).show();
				}

				loader.stopLoading();
				break;
		}
	}

	@Override
	protected final Uri getBackgroundUri() {
		// The background image comes from the policy stored for this user: the one the contact's page
		// keeps under the login of the contact's first app number, else the address's user.
		final Phone phone = contact != null ? contact.getFirstNonTemporaryPhone() : null;
		return Policy.parseUri(new PolicyDao().loadPolicy(phone != null ? phone.label : sipUri.getFormattedUri().user, 0).backgroundImage);
	}

	@Override
	protected final Contact getContact() {
		return contact;
	}
}
