/*
 * Shows a user found by search, with avatar, title, number and call and SMS rates, and offers
 * calls, chats and adding the user as a contact. The user arrives as a fragment argument and is
 * read back in onCreate. onCreateView binds the views and the click handlers. refreshContactInfo
 * runs on each resume and after a successful activity result; it rebuilds the Phone, sets the
 * avatar and title, subscribes to presence and asks the RateChecker for rates. The checker answers
 * through onRateInfo while this fragment is registered, and onPause unregisters it.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipUri;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;

import unique.packagename.BaseFrameActivity;
import unique.packagename.VippieFragment;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.add.ActivityResultHandler;
import unique.packagename.contacts.add.AddContactCallback;
import unique.packagename.contacts.add.AddContactImpl;
import unique.packagename.features.rate.RateChecker;
import unique.packagename.features.rate.RateInfo;
import unique.packagename.features.rate.RateListener;
import unique.packagename.features.balance.CurrencyFormatter;
import unique.packagename.features.search.FoundUser;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.model.MsgThreadsFilter;
import unique.packagename.settings.AppSettings;
import unique.packagename.sip.SipPhoneNumbers;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public class ContactInfoFragment extends VippieFragment implements OnTouchListener, RateListener
{
	static final String TAG = ContactInfoFragment.class.getSimpleName();

	/**
	 * Built from the user's number and login in refreshContactInfo. The click handlers read it;
	 * onResume runs after onCreateView and before any click, so it is set by then.
	 */
	Phone phone;
	FoundUser user;

	private TextView numbersText;
	private TextView callRateText, smsRateText;
	private View callRateProgress;
	private View smsRateProgress;
	public HashMap<String, RateInfo> rateCache = new HashMap<String, RateInfo>();

	private LinearLayout addNewRow;

	/**
	 * Set when the add-contact row is tapped. From then on onActivityResult forwards every result
	 * to it.
	 */
	ActivityResultHandler addContactHelper;

	/**
	 * Application-wide RateChecker. refreshContactInfo registers this fragment as its listener and
	 * onPause removes it.
	 */
	private RateChecker callManager;

	private ImageView avatar;
	private ImageButton callButton;

	private ImageButton videoCallButton;
	private ImageButton chatButton;

	private ImageButton callOutButton;

	private RelativeLayout chatRow;
	private RelativeLayout callRow;

	private boolean pendingFlag = false;

	/**
	 * Creates new instance of ContactInfoFragment with argument p_founduser of
	 * type FoundUser. And returns a fragment with contact data.
	 * 
	 * @param p_user found user to show
	 * @return fragment
	 */
	public static Fragment newInstance(FoundUser p_user)
	{
		ContactInfoFragment fragment = new ContactInfoFragment();
		Bundle args = new Bundle();
		// The key must match the one onCreate reads back; with another key user stays null and
		// refreshContactInfo cannot read its fields.
		args.putParcelable("p_founduser", p_user);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final String getTitle(Context p_context)
	{
		// No title is given here; refreshContactInfo sets the action bar title from the user's
		// names instead.
		return null;
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		user = args.getParcelable("p_founduser");
		callManager = VippieApplication.getFeatures().getRateChecker();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshing on every resume asks for rates again and re-registers the rate listener that
		// onPause removed.
		refreshContactInfo();
		if (addContactPending)
		{
			// Clears the flag set by the add-contact row once the screen comes back.
			addContactPending = false;
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (refreshPending)
					{
						refreshPending = false;
					}
				}

			});
		}
	};

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops rate callbacks while paused, so onRateInfo does not update views of a screen that
		// is not shown.
		callManager.removeListener(this);
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, goes to the helper once the add row has been
		// tapped.
		if (addContactHelper != null)
		{
			addContactHelper.handleResult(this, requestCode, resultCode, data);
		}
		// A successful result may have changed the contact data, so the screen is rebuilt.
		if (resultCode == Activity.RESULT_OK)
		{
			refreshContactInfo();
		}
	};

	private void refreshContactInfo()
	{
		phone = new Phone(user.phoneNumber, user.login, 0, null, false);
		// The photo path is used only when the user has a stored file and a non-empty login;
		// otherwise the URI stays empty.
		String userPhotoUri = "";
		if (user.fileExist)
		{
			final String login = user.login;
			if (!TextUtils.isEmpty(login))
			{
				final String hiddenPath = StorageUtils.getHiddenPath("temp/");
				// For example, login "anna" gives the hidden temp path followed by
				// "anna_thumbnail.jpg".
				userPhotoUri = hiddenPath + login + "_thumbnail.jpg";
			}
		}
		AppImageLoader.getInstance().displayImage(userPhotoUri, avatar, AppImageLoader.profileAvatarOptions);
		String appbarTitle;
		// A name equal to the text "NULL", in any case, counts as missing. First name "Ann" with
		// last name "null" takes the else branch and shows the user name, or the number with plus
		// when the user name is empty.
		if (!user.firstName.equalsIgnoreCase("NULL") && !user.lastName.equalsIgnoreCase("NULL"))
		{
			appbarTitle = user.firstName + " " + user.lastName;
			// If both names are blank, for example first name " " and last name "", the joined
			// title trims to empty. It then falls back to the user name, and after that to the
			// number with plus.
			if (appbarTitle.trim().length() <= 0)
			{
				appbarTitle = user.userName;
				if (appbarTitle == null || appbarTitle.trim().length() <= 0)
				{
					appbarTitle = user.getPhoneNumberWithPlus();
				}
			}
		}
		else
		{
			if (!TextUtils.isEmpty(user.userName))
			{
				appbarTitle = user.userName;
			}
			else
			{
				appbarTitle = user.getPhoneNumberWithPlus();
			}
		}
		((BaseFrameActivity) getActivity()).setActionBarTitle(appbarTitle);
		// Presence is subscribed for a SIP URI built from the same number and login as phone.
		VippieApplication.getSipManager().getPresenceManager()
				.subscribe(new Phone(user.phoneNumber, user.login, 0, null, false).toUriString(), -1L);

		// adds the found user as a new contact
		addNewRow.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The handler is kept in addContactHelper so that onActivityResult can pass
				// results back to it.
				addContactPending = true;
				AddContactCallback addContactCallback = new AddContactImpl();
				ActivityResultHandler.setUser(addContactCallback.handler, user);
				AddContactImpl addContactImpl = (AddContactImpl) addContactCallback;
				ActivityResultHandler.setFragment(addContactImpl.handler, ContactInfoFragment.this);
				addContactHelper = addContactImpl.handler;
			}
		});

		final AppSettings settings = VippieApplication.getSettings();
		// The rate key is the number's dial characters with any '+' removed and "int" in front. If
		// the stripped number is "+48600", the key is "int48600".
		final String req = "int" + SipPhoneNumbers.stripNonDialChars(phone.number).replace("+", "");
		final Context context = getContext();
		settings.getLogin();
		settings.getPassword();
		// Rates come back through onRateInfo on this fragment, which is registered as a listener
		// here.
		callManager.checkRate(context, req);
		callManager.addListener(this);

	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.founduser_info, container, false);
		avatar = (ImageView) v.findViewById(R.id.avatar_image);
		callButton = (ImageButton) v.findViewById(R.id.call_normal);
		chatButton = (ImageButton) v.findViewById(R.id.chat);
		videoCallButton = (ImageButton) v.findViewById(R.id.call_video);

		callOutButton = (ImageButton) v.findViewById(R.id.call_out);
		callRateText = (TextView) v.findViewById(R.id.call_rate);
		smsRateText = (TextView) v.findViewById(R.id.sms_rate);
		callRateProgress = v.findViewById(R.id.call_rate_progress);
		smsRateProgress = v.findViewById(R.id.sms_rate_progress);
		callRow = (RelativeLayout) v.findViewById(R.id.row_call);
		chatRow = (RelativeLayout) v.findViewById(R.id.row_chat);
		addNewRow = (LinearLayout) v.findViewById(R.id.row_add_new);
		numbersText = (TextView) v.findViewById(R.id.contacts_info_numbers_number);

		// The number text is set once, when the view is created; refreshContactInfo does not
		// change it.
		numbersText.setText(user.getPhoneNumberWithPlus());

		final OnClickListener onClickListener = new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Dispatches on the view id, so one listener serves all six views.
				switch (view.getId())
				{
				case R.id.call_video:
				{
					// Normal and video calls go to a SIP URI built from the user's login and
					// number whenever user is set, and to phone otherwise. Both use the call path
					// that respects blocking.
					SipUri toUri = phone;
					if (user != null)
					{
						toUri = new SipUri(user.login, "", user.phoneNumber, "", user.phoneNumber);
					}
					new StringBuilder("Call video on:").append(toUri);
					CallActivity.startCallIfNotBlocked(getContext(), toUri.toUriString(), null, true);
				}
					break;
				case R.id.chat:
				{
					startActivity(MessagesFragmentActivity.createIntent(getContext(), phone, null));
				}
					break;
				case R.id.call_normal:
				{
					SipUri toUri = phone;
					if (user != null)
					{
						toUri = new SipUri(user.login, "", user.phoneNumber, "", user.phoneNumber);
					}
					CallActivity.startCallIfNotBlocked(getContext(), toUri.toUriString(), null, false);
				}
					break;
				case R.id.call_out:
				case R.id.row_call:
				{
					// The call-out button and the call row share a path that dials phone's dial
					// string even when the number is blocked.
					CallActivity.startCallAllowingBlocked(getContext(), phone.getDialString(), null);
				}
					break;
				case R.id.row_chat:
				{
					Phone cl;
					try
					{
						// The clone is marked paid so the shared phone keeps its own flag. The
						// messages screen opens filtered to paid messages.
						cl = (Phone) phone.clone();
						cl.paid = true;
						startActivity(MessagesFragmentActivity.createIntent(getContext(), cl, null,
								MsgThreadsFilter.MESSAGES_PAY.ordinal()));
					}
					catch (CloneNotSupportedException e)
					{
						// If cloning fails, the error is only logged and no screen opens.
						Log.e(TAG, "Cannot clone object");
					}
				}
					break;
				}
			}
		};

		videoCallButton.setOnClickListener(onClickListener);
		chatButton.setOnClickListener(onClickListener);
		callButton.setOnClickListener(onClickListener);

		callOutButton.setOnClickListener(onClickListener);
		chatRow.setOnClickListener(onClickListener);
		callRow.setOnClickListener(onClickListener);
		return v;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false leaves every touch event unconsumed.
		return false;
	}

	@Override
	public final void onRateInfo(RateInfo info)
	{
		// Rates are shown with at most two decimals, rounded up: 0.123 becomes "0.13" and 0.1
		// stays "0.1".
		final DecimalFormat decimalFormat = new DecimalFormat("#.##");
		decimalFormat.setRoundingMode(RoundingMode.CEILING);

		final String iso = info.rate;
		final String val = info.smsRate;
		String callRateTxt;
		callRateTxt = CurrencyFormatter.withSymbol(decimalFormat.format(Double.valueOf(iso)));
		String callSuffix = getString(R.string.dialpad_rate_suffix);
		String callRateLabel = String.format("%s %s", callRateTxt, callSuffix);
		String smsRateLabel = CurrencyFormatter.withSymbol(decimalFormat.format(Double.valueOf(val)));
		// The progress views are hidden only after both labels have been built.
		callRateProgress.setVisibility(View.GONE);
		smsRateProgress.setVisibility(View.GONE);

		callRateText.setText(callRateLabel);
		smsRateText.setText(smsRateLabel);
	}

	boolean refreshPending = false;

	/**
	 * Set when the add row is tapped and cleared on the next onResume.
	 */
	boolean addContactPending = false;
}
