/*
 * Shows call-log details for an event whose caller is a stored contact. It extends the base info
 * screen with live presence, call and chat actions bound to that contact, and a favorite/edit
 * options menu. onCreate looks up the contact from the "contact_id" argument. onViewCreated shows
 * the current presence text and registers a PresenceReceiver that writes into presenceStatus and
 * avatarIcon; onDestroyView unregisters it. The favorite flag lives on the contact object, and the
 * saved-state copy only matters when no contact is found.
 */
package unique.packagename.callslog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.PresenceManager;
import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.contacts.BaseContactProvider;
import unique.packagename.events.data.EventData;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.model.MsgThreadsFilter;
import unique.packagename.calling.CallActivity;
import unique.packagename.sip.PresenceInfo;
import unique.packagename.util.imageloader.AppImageLoader;

public class ContactCallLogInfoFragment extends CallLogInfoFragment {

	private static final String TAG = ContactCallLogInfoFragment.class.getSimpleName();
	private static final String EXTRA_FAVORITE = "extra_favorite_state";
	private boolean favorite;
	private TextView statusText;
	Contact contact;
	private PresenceReceiver presenceReceiver;
	private LinearLayout presenceSection;
	TextView presenceStatus;
	ImageView avatarIcon;
	/**
	 * Last text computed by PresenceReceiver, kept here so the receiver can compare it with what
	 * presenceStatus already shows.
	 */
	String presenceText="";

	/**
	 * Packs the event and the contact id; onCreate resolves the id to a Contact.
	 */
	public static ContactCallLogInfoFragment newInstance(@NonNull EventData eventData, long contactId) {
		ContactCallLogInfoFragment fragment = new ContactCallLogInfoFragment();

		Bundle args = new Bundle();
		args.putParcelable("event_data", eventData);
		args.putLong("contact_id", contactId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		Long id = arg.getLong("contact_id");
		// Resolved once per creation; the button handlers, the avatar and the menu all use this
		// instance.
		contact = ContactSourceHolder.contactSource.getContact(id);

		Bundle savedVar = savedInstanceState;
		// Restores the flag after recreation, but updateFavoriteIcon overwrites it whenever
		// contact is non-null.
		if (savedVar != null) {
				this.favorite = savedVar.getBoolean(EXTRA_FAVORITE);
		}
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		avatarIcon = (ImageView)v.findViewById(R.id.avatar_status_icon);
		avatarIcon.setVisibility(View.VISIBLE);
		statusText = (TextView)v.findViewById(R.id.callslog_info_status);
		presenceSection = (LinearLayout)v.findViewById(R.id.callslog_info_presence_text_section);
		presenceSection.setVisibility(View.VISIBLE);
		presenceStatus = (TextView)v.findViewById(R.id.callslog_info_presence_status);
		// This variant always has a contact id, so the create-contact button is hidden.
		createContactButton.setVisibility(View.GONE);

		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SipUri sipUri = contact.getFirstNonTemporaryPhone();
		// Without a non-temporary phone there is no SIP address to watch, so the presence area is
		// hidden and no receiver is registered.
		if(sipUri == null) {
			presenceStatus.setVisibility(View.INVISIBLE);
			presenceSection.setVisibility(View.INVISIBLE);
			return;
		}
		PresenceManager service = VippieApplication.getSipManager().getPresenceManager();
		PresenceInfo localPresenceInfo = null;
		// Builds a fresh SipUri from the same string for lookup and registration; the receiver
		// keeps this instance so onDestroyView can unregister with it.
		sipUri = new SipUri(sipUri.uriString);
		localPresenceInfo = service.getPresenceInfo(sipUri, contact.contactId);
		statusText.setText(localPresenceInfo.presenceText);

		// Prevents a second registration if onViewCreated runs again before onDestroyView has
		// cleared the field.
		if (presenceReceiver == null) {
			presenceReceiver = new PresenceReceiver(this, sipUri);
			service.registerPresenceReceiver(getActivity(), sipUri, contact.contactId, presenceReceiver);
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (presenceReceiver != null) {
			PresenceManager localManager = VippieApplication.getSipManager().getPresenceManager();
			localManager.unregisterPresenceReceiver(getActivity(), this.presenceReceiver.sipUri, this.presenceReceiver);
			// Cleared so the next onViewCreated registers a new receiver for the new view.
			presenceReceiver = null;
		}
	}


	@Override
	protected final void setupCallButtons() {
        // All three buttons target eventData's SIP-formatted URI with the resolved contact. The
        // last argument of startCallWithContact is false for the call button and true for the
        // video button.
        buttons.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startActivity(MessagesFragmentActivity.createIntent(getActivity(), eventData.toSipFormattedUri(), contact));
            }
        });
        buttons.chatButton.setVisibility(View.VISIBLE);

        buttons.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CallActivity.startCallWithContact(getActivity(), eventData.toSipFormattedUri(), contact, false);
            }
        });
        buttons.callButton.setVisibility(View.VISIBLE);

        buttons.videoCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CallActivity.startCallWithContact(getActivity(), eventData.toSipFormattedUri(), contact, true);
            }
        });
        buttons.videoCallButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected final void setupChatButtons() {
		buttons.chatRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Opens messages with the ordinal of MsgThreadsFilter.MESSAGES_PAY, unlike
				// chatButton, which passes no filter.
				startActivity(MessagesFragmentActivity.createIntent(getActivity(), eventData.toSipFormattedUri(), contact, MsgThreadsFilter.MESSAGES_PAY.ordinal()));
			}
		});
		buttons.chatRow.setVisibility(View.VISIBLE);

		// One listener is shared by callRow and outCallButton, so both start the same call, with
		// false as the last argument.
		View.OnClickListener local2View$OnClickListener = new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				CallActivity.startCallWithContact(ContactCallLogInfoFragment.this.getActivity(), ContactCallLogInfoFragment.this.eventData.toSipFormattedUri(), ContactCallLogInfoFragment.this.contact, false);
			}
		};
		buttons.callRow.setOnClickListener(local2View$OnClickListener);
		buttons.outCallButton.setOnClickListener(local2View$OnClickListener);
	}

	@Override
	protected final void loadContactImage() {
		// Passes the contact's notes field as the image source to the shared loader, with profile
		// avatar options.
		AppImageLoader.getInstance().displayImage(contact.notes, avatarImage, AppImageLoader.profileAvatarOptions);
	}

	@Override
	public final String getNumber() {
		// Returns the contact's name when a contact was resolved, and the base class value only
		// when none was.
		return contact != null ? contact.name : super.getNumber();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(EXTRA_FAVORITE, favorite);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.contact_info, menu);

		MenuItem favoriteItem = menu.findItem(R.id.action_contact_favorite);
		MenuItem editItem = menu.findItem(R.id.action_contact_edit);

		favoriteItem.setVisible(true);
		editItem.setVisible(true);

		// Sets the heart icon from the contact's current flag each time the menu is built.
		updateFavoriteIcon(favoriteItem);

		super.onCreateOptionsMenu(menu, inflater);
	}

	private void updateFavoriteIcon(MenuItem favoriteItem) {

		// The contact's flag takes precedence; the restored field decides the icon only when
		// contact is null.
		if (contact != null)
			favorite = contact.favorite;

		favoriteItem.setIcon(favorite ? R.drawable.heart_fill : R.drawable.heart_outline);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case R.id.action_contact_favorite:
            	// Flips the flag on the contact first, then asks the provider to apply it. A
            	// result above 0 keeps the change, refreshes the icon and notifies the contacts
            	// list.
            	favorite = !contact.favorite;
        		contact.favorite = favorite;
                final BaseContactProvider contactProvider = BaseContactProvider.getInstance();
                if (contactProvider.getPhoneKind(contact, favorite) > 0) {
                    updateFavoriteIcon(item);
                    VippieApplication.getContacts().onContactUpdated(contact);
            		new StringBuilder("setContactFavorite:").append(contact.name).append(", favorite state: ").append(contact.favorite);
                } else {
                    // Otherwise both the contact and the field go back to the previous state, and
                    // the icon is left unchanged.
                    contact.favorite = !favorite;
                    favorite = contact.favorite;
                }
                break;
            case R.id.action_contact_edit:
                final Intent intent = VippieApplication.getContacts().createViewIntent(contact);
                try {
                    // Uses request code 3; if no activity can handle the intent, the exception is
                    // caught and a short toast is shown.
                    startActivityForResult(intent, 3);
                } catch (Exception e) {
                	Toast.makeText(getActivity(), getString(R.string.no_activity), Toast.LENGTH_SHORT).show();
                }
                break;
		}
		// Reached for every item, including the two handled above.
		return super.onOptionsItemSelected(item);
	}
}
