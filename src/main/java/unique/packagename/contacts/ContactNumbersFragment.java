/*
 * Displays one contact's phone numbers with a call rate per number and the contact's SIP presence,
 * plus menu actions to toggle favorite and to edit the contact. onCreate reads the mode, panel
 * mask and found user from the host intent and the fragment arguments. Each onResume runs
 * loadContact, which resolves the contact and asks the rate checker for every number, then
 * refreshView, which builds the list adapter, loads the avatar, subscribes to presence and
 * installs the policy options child fragment. Rates come back through onRateInfo and presence
 * changes through a SipPresenceReceiver that writes presenceLabel. The rate listener is removed in
 * onPause and the presence subscription in onDestroyView.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipClient;
import com.jalvatra.sip.SipFormattedUri;

import java.util.HashMap;

import unique.packagename.VippieApplication;
import unique.packagename.VippieFragment;
import unique.packagename.BaseFrameActivity;
import unique.packagename.contacts.add.ActivityResultHandler;
import unique.packagename.contacts.add.ContactEditRequest;
import unique.packagename.features.rate.RateChecker;
import unique.packagename.features.rate.RateInfo;
import unique.packagename.features.rate.RateListener;
import unique.packagename.features.search.FoundUser;
import unique.packagename.settings.AppSettings;
import unique.packagename.sip.SipPhoneNumbers;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.LinearListView;
import unique.packagename.widget.PolicyOptionsChatFragment;

/*
 * Shows a contact's numbers, presence and rates, with favorite and edit actions.
 */
public class ContactNumbersFragment extends VippieFragment implements View.OnTouchListener, RateListener {

	private static final String TAG = ContactNumbersFragment.class.getSimpleName();

	private ActivityResultHandler editFlow;

	private boolean favorite;

	private ImageView avatarView;

	private TextView statusView;

	private LinearListView numberList;

	private Contact contact;

	/**
	 * Taken from the intent in onCreate; the argument's mode applies only when the intent yields
	 * NORMAL.
	 */
	protected ContactMode mode = ContactMode.NORMAL;

	private boolean videoPossible = true;

	/**
	 * Bit mask of optional panels; the default has every bit set, so all panels are shown when the
	 * intent carries no mask.
	 */
	private int panels = Integer.MAX_VALUE;

	private RateChecker checkrateHandler;

	/**
	 * Passed to every adapter built in refreshView.
	 */
	public HashMap<String, RateInfo> statesByKey = new HashMap<String, RateInfo>();

	/**
	 * Replaced by a new adapter on each refreshView; onRateInfo writes rates into whichever
	 * adapter is current.
	 */
	PhoneNumbersAdapter adapter; /* for local ui use */

	private FoundUser foundUser;

	/**
	 * Bound to the looper of the thread that constructs the fragment; onRateInfo posts list
	 * refreshes through it.
	 */
	private final Handler handler = new Handler();

	private SipPresenceReceiver presenceReceiver;

	/**
	 * Package-private so SipPresenceReceiver can write it before calling setSubtitle.
	 */
	String presenceLabel = "";

	/**
	 * Presence text read once per refreshView and handed to the policy options fragment.
	 */
	private String presenceStatus;

	public ContactNumbersFragment() {
	}

	public static Fragment newInstance(final ContactMode mode, final long contactId) {
		final ContactNumbersFragment f = new ContactNumbersFragment();
		final Bundle extras = new Bundle();
		extras.putLong("p_contactId", contactId);
		extras.putInt("p_mode", mode.ordinal());
		// Instances built here always have video disabled, because onCreate reads this false
		// value.
		extras.putBoolean("p_video_possible", false);
		f.setArguments(extras);
		return f;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			favorite = savedInstanceState.getBoolean("extra_favorite_state");
		}

		panels = getActivity().getIntent().getIntExtra("panels", Integer.MAX_VALUE);
		foundUser = getActivity().getIntent().getParcelableExtra("EXTRA_FOUND_USER");
		mode = ContactMode.getModeFromIntent(getActivity().getIntent());

		if (getArguments() != null) {
			videoPossible = getArguments().getBoolean("p_video_possible", true);
			if (mode.equals(ContactMode.NORMAL)) {
				// Turns the ordinal stored by newInstance back into a ContactMode, so the enum's
				// order must stay the same between writing and reading.
				mode = ContactMode.values()[getArguments().getInt("p_mode", ContactMode.NORMAL.ordinal())];
			}
		}

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View content = inflater.inflate(R.layout.contact_info, container, false);

		avatarView = (ImageView) content.findViewById(R.id.avatar_image);

		statusView = (TextView) content.findViewById(R.id.status);

		numberList = (LinearListView) content.findViewById(R.id.contact_info_number);

		/*
		 * Show or hide optional panels according to the "panels" bit mask from the intent.
		 */

		{
			// Each row pairs a panel bit with a view id; for example panels = 4 shows the incoming
			// call log section and hides the bottom bar, since bit 256 is clear.
			int PANELS_TO_RESOURCE_MAP[][] = new int[][] { { 4, R.id.contacts_call_log_section_incoming },
					{ 256, R.id.panel_bottom_bar }

			};

			// The bound of 2 must equal the number of rows in the map.
			for (int i = 0; i < 2; i++) {
				View v = content.findViewById(PANELS_TO_RESOURCE_MAP[i][1]);
				// Layouts without a given panel are skipped rather than failing.
				if (v != null) {
					v.setVisibility(((panels & PANELS_TO_RESOURCE_MAP[i][0]) != 0) ? View.VISIBLE : View.GONE);
				}
			}

		}

		return content;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The contact is reloaded on every resume so edits made elsewhere appear; refreshView
		// depends on the contact set here.
		loadContact();
		refreshView();
	}

	@Override
	public void onPause() {
		if (checkrateHandler != null) {
			// Balances the addListener made in loadContact, which runs again on each resume.
			checkrateHandler.removeListener(this);
		}

		if (adapter != null) {
			adapter.pendingFlag = false;
		}

		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (presenceReceiver != null) {
			// Unsubscribes with the same URI and receiver used to subscribe; nulling the field
			// lets subscribeSipPresence register a new receiver when the view is rebuilt.
			VippieApplication.getSipManager().getSipClient().unsubscribePresence(getActivity(), presenceReceiver.uri, presenceReceiver);
			presenceReceiver = null;
		}
	}

	/*
	 * Results are passed to the edit flow so that the editing screen can complete.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (editFlow != null) {
			// editFlow is set only once an edit has been started from the menu.
			editFlow.handleResult(this, requestCode, resultCode, data);
		}

		/*
		 * Reload the contact after a successful result.
		 */
		if (resultCode == Activity.RESULT_OK) {
			loadContact();
			refreshView();
		}
	}

	private void updateFavoriteIcon(final MenuItem item) {
		// A loaded contact's flag overrides the value restored from saved state.
		if (contact != null)
			favorite = contact.favorite;

		item.setIcon(favorite ? R.drawable.heart_fill : R.drawable.heart_outline);
	}

	/*
	 * Load first suitable contact using data fed in Intent. If lookup key exists, then use it. Otherwise contact id. Worst case try contact name
	 */
	private void loadContact() {
		// The lookup key is taken from the arguments first and from the intent only when the
		// arguments give none.
		String lookupKey = null;
		if (getArguments() != null) {
			lookupKey = getArguments().getString("p_lookupkey");
		}

		if (TextUtils.isEmpty(lookupKey)) {
			lookupKey = getActivity().getIntent().getStringExtra("EXTRA_LOOKUP_KEY");
		}

		if (!TextUtils.isEmpty(lookupKey)) {

			contact = ContactSourceHolder.contactSource.findContactByNumber(lookupKey);

		} else {

			// The intent's id wins; the argument id is used only when the intent has none (-1).
			long contactId = getActivity().getIntent().getLongExtra("EXTRA_CONTACT_ID", -1L);
			if (getArguments() != null && contactId == -1) {
				contactId = getArguments().getLong("p_contactId", -1L);
			}

			if (contactId < 0) {
				// Last resort: the call log display name, or an empty string when the extra is
				// absent.
				String name = getActivity().getIntent().getStringExtra("extra_call_log_displayname");
				if (name == null)
					name = "";

				Contact tmpContact = ContactSourceHolder.contactSource.findContactByNumberOrCreate(name, false);
				if (tmpContact != null)
					contactId = tmpContact.contactId;
				else
					contactId = -1;
			}

			if (contactId >= 0) {
				contact = ContactSourceHolder.contactSource.findContactById(contactId);
			}
		}

		// With no valid contact, a temporary one is built from a bare number that serves as both
		// name and number; without that extra the method returns and no rates are requested.
		if (contact == null || contact.contactId < 0) {

			// check for not a contact number intent
			final String phoneNumber = getActivity().getIntent().getStringExtra("EXTRA_NOT_A_CONTACT_NUMBER");
			if (phoneNumber == null) {
				return;
			}

			contact = Contact.createWithNumber(phoneNumber, phoneNumber);

		}

		if (contact.phones.size() == 0) {
			// Finishing the activity does not stop this method; the rate loop below simply has no
			// numbers to check.
			getActivity().finish();
		}

		checkrateHandler = VippieApplication.getFeatures().getRateChecker();
		if (checkrateHandler != null) {
			// Registered on every call, matching the removal in onPause.
			checkrateHandler.addListener(this);

			final AppSettings settings = VippieApplication.getSettings();
			for (final Phone phone : contact.phones) {
				// The rate key is "int" followed by the normalized number.
				final String normalized = "int" + SipPhoneNumbers.normalizeNumber(phone.number);

				final Context context = getContext();
				checkrateHandler.checkRate(context, normalized);
			}
		} else {
			Log.e(TAG, "problem obtaining checkrateHandler");
		}

	}

	private void subscribeSipPresence() {

		// Dereferences contact, so callers must have a loaded contact, as refreshView ensures.
		final Phone firstNonTemporaryPhone = contact.getFirstNonTemporaryPhone();
		if (firstNonTemporaryPhone != null) {
			final SipClient sipClient = VippieApplication.getSipManager().getSipClient();
			// Blocked numbers get neither a presence read nor a subscription.
			if (!firstNonTemporaryPhone.blocked) {

				final SipFormattedUri uri = firstNonTemporaryPhone.getSipUri();
				long userId = contact != null ? contact.contactId : -1L;

				if (uri != null) {

					presenceStatus = sipClient.getPresence(uri, contact != null ? contact.contactId : -1L).presenceText;
					// The current status is read on every refresh, but the subscription is made
					// only once for each receiver.
					if (presenceReceiver == null) {
						presenceReceiver = new SipPresenceReceiver(ContactNumbersFragment.this, uri);

						sipClient.subscribePresence(getActivity(), uri, userId, presenceReceiver);
					}
				}

			}
		}

	}

	/*
	 * Fill the UI with the contact's numbers, avatar and presence.
	 */
	private void refreshView() {

		if (contact != null) {

			// The adapter is rebuilt from the current phone list on each refresh.
			adapter = new PhoneNumbersAdapter(getActivity(), contact.phones.toArray(new Phone[contact.phones.size()]), contact, statesByKey, foundUser, videoPossible);
			Log.e(TAG, "contact has " + contact.phones.size());

			numberList.setAdapter(adapter);

			AppImageLoader.getInstance().displayImage(contact.notes, avatarView, AppImageLoader.profileAvatarOptions);

			subscribeSipPresence();

			// Resets the title to the bare contact name until a presence broadcast adds a label.
			setSubtitle("");

			// The policy fragment is replaced on every refresh so it always gets the latest
			// presenceStatus.
			if (contact.hasNonTemporaryPhone()) {
				// The fragment is given the label and number of the first non-temporary phone.
				final PolicyOptionsChatFragment policyOptions = PolicyOptionsChatFragment.newInstance(contact, contact.getFirstNonTemporaryPhone().label,
						contact.getFirstNonTemporaryPhone().number, presenceStatus);
				final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.content_policy_fragment, policyOptions);
				transaction.commit();
			}
		}
	}

	/*
	 * Stores a non-empty rate for its prefix and refreshes the number list.
	 */
	@Override
	public final void onRateInfo(final RateInfo info) {
		// An empty rate string is ignored and leaves the list untouched.
		if (!"".equals(info.rate)) {

			adapter.rates.put(info.prefix, info);
			// notifyDataSetChanged is posted through handler, so it runs on that handler's looper
			// instead of the callback's thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});

		}
	}

	/*
	 * Touches are not consumed.
	 */
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Returning false lets the touch continue to other handlers.
		return false;
	}

	@Override
	public final String getTitle(final Context context) {
		// No title is supplied; the activity title is set through setSubtitle instead.
		return null;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the fragment is recreated.
		outState.putBoolean("extra_favorite_state", favorite);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.contact_info, menu);

		// Sets the heart icon from the loaded contact, or from the restored flag when no contact
		// is loaded yet.
		updateFavoriteIcon(menu.findItem(R.id.action_contact_favorite));

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_contact_edit:
			// Editing is skipped when no contact is loaded or its id is -1.
			if (contact != null && contact.contactId != -1) {
				ContactEditRequest editRequest = new ContactEditRequest(contact);
				ActivityResultHandler.startEdit(editRequest.handler, this, editRequest.intent);
				// Stored so onActivityResult can forward the edit screen's result.
				editFlow = editRequest.handler;
			}
			break;
		case R.id.action_contact_favorite:
		    if (contact != null) {
		    	// The flag is flipped first and then persisted; a positive getPhoneKind result
		    	// counts as success.
		    	favorite = !contact.favorite;
		    	contact.favorite = favorite;
		        if (BaseContactProvider.getInstance().getPhoneKind(contact, favorite) > 0) {
			    	updateFavoriteIcon(item);
					VippieApplication.getContacts().onContactUpdated(contact);
		        } else {
		        	// On failure both flags are flipped back, so the contact, the field and the
		        	// icon still agree; for example, false becomes true and then returns to false.
		        	contact.favorite = !favorite;
		        	favorite = contact.favorite;
		        }
		    }
		    break;
		default:
			break;
		}

		// super is still called, so other handlers also see the selected item.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The title becomes the contact name plus the suffix, such as name + "(" + label + ")"; this
	 * needs a loaded contact and a host that is a BaseFrameActivity.
	 */
	final void setSubtitle(final String s) {
		((BaseFrameActivity) getActivity()).setTitle(contact.name + s);
	}

}
