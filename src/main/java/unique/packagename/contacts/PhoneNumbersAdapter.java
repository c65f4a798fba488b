/*
 * Lists a contact's phone numbers, one row each, with call, video, chat, call-out and paid-chat
 * actions plus call and SMS rates. getView inflates or reuses a row, keeps its views in a
 * ViewHolder tag and calls bindPhone. bindPhone chooses between the action buttons and an invite
 * layout, sets the paid row and fills in rates from the shared rates map. The public rates map and
 * updateHandler let other code change rows after binding; a message with what 1 hides a row's
 * buttons and paid row.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipUri;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;

import unique.packagename.calling.CallActivity;
import unique.packagename.features.balance.CurrencyFormatter;
import unique.packagename.features.rate.RateInfo;
import unique.packagename.features.search.FoundUser;
import unique.packagename.features.tellfriend.ShareHelper;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.model.MsgThreadsFilter;
import unique.packagename.sip.SipPhoneNumbers;

/**
 * Adapter for the list of a contact's phone numbers.
 */
public class PhoneNumbersAdapter extends BaseAdapter
{
	static final String TAG = PhoneNumbersAdapter.class.getSimpleName();

	/**
	 * getCount and getItem read this array directly, so a list position is the array index.
	 */
	private Phone[] phones;
	private LayoutInflater inflater;
	Activity activity;

	final Contact contact;
	private boolean showVideoButton;

	/**
	 * When set, calls go to its login and number instead of the row's phone, and an empty number
	 * on it hides the paid row.
	 */
	FoundUser foundUser;

	public PhoneNumbersAdapter(
			Activity activity,
			Phone[] _phones,
			Contact contact,
			HashMap<String, RateInfo> rates,
			FoundUser foundUser,
			boolean showVideoButton)
	{
		// The caller's map is kept by reference and replaces the one from the field initializer,
		// which runs first. Rates the caller adds later therefore show on the next bind.
		this.rates = rates;
		this.showVideoButton = showVideoButton;
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.phones = _phones;
		this.contact = contact;
		this.foundUser = foundUser;
	}

	/**
	 * Holds the views of one phone number row.
	 */
	static class ViewHolder
	{
		TextView numberText;
		Button inviteButton;
		RelativeLayout inviteLayout;
		LinearLayout buttonsLayout;
		ImageView callButton;
		ImageView videoCallButton;
		ImageView chatButton;
		ImageView callOutButton;
		RelativeLayout callRow;
		RelativeLayout paidRow;
		ProgressBar callRateProgress;
		ProgressBar smsRateProgress;
		TextView callRateText;
		TextView smsRateText;
		RelativeLayout chatRow;
	}

	// Initializes bindings.
	private void bindPhone(final ViewHolder holder,
			final Phone phone,
			final View view)
	{
		final String appName = activity.getString(R.string.app_name);
		holder.inviteButton.setText(activity.getString(R.string.call_invite_friends, appName));
		// A paid number with no found user gets no action buttons and shows the invite layout
		// instead. If the contact has a non-temporary phone, the invite layout is hidden too.
		if (phone.paid && this.foundUser == null)
		{

			setButtonsVisible(holder, false);
			if (contact.hasNonTemporaryPhone())
			{
				holder.inviteLayout.setVisibility(View.GONE);
			}
			else
			{
				final Button inviteButton =
						holder.inviteButton;
				final String number = phone.number;
				inviteButton.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// The invite sends an SMS to this row's number through ShareHelper.
						new ShareHelper(activity).sendSms(number);
					}
				});
			}
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.callButton.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// When a found user is set, the call goes to a SIP URI of its login and number
					// rather than to the row's phone.
					SipUri toUri = phone;
					if (foundUser != null)
					{
						toUri = new SipUri(foundUser.login, "", foundUser.phoneNumber, "");
					}
					CallActivity.startCallIfNotBlocked(activity, toUri.toUriString(), contact, false);
				}
			});
			holder.videoCallButton.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					SipUri toUri = phone;
					if (foundUser != null)
					{
						toUri = new SipUri(foundUser.login, "", foundUser.phoneNumber, "");
					}
					new StringBuilder("Call video on:").append(toUri);
					CallActivity.startCallIfNotBlocked(activity, toUri.toUriString(), contact, true);
				}
			});
			holder.chatButton.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					activity.startActivity(MessagesFragmentActivity.createIntent(activity,
							phone,
							contact));
				}
			});
			setButtonsVisible(holder, true);
			// The video button is hidden whenever the adapter was built without video.
			if (!showVideoButton)
			{
				holder.videoCallButton.setVisibility(View.GONE);
			}
			view.setVisibility(View.VISIBLE);
		}

		// The call-out button and the call row dial the phone's dial string for every number,
		// blocked or not.
		final OnClickListener callListener = new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				CallActivity.startCallAllowingBlocked(activity, phone.getDialString(), contact);
			}
		};

		holder.callRow.setOnClickListener(callListener);
		holder.callOutButton.setOnClickListener(callListener);

		final OnClickListener paidListener = new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Phone cl;
				try
				{
					// The clone is marked paid so the listed phone keeps its own flag; the
					// messages screen opens filtered to paid messages.
					cl = (Phone) phone.clone();
					cl.paid = true;
					activity.startActivity(MessagesFragmentActivity.createIntent(activity,
							cl,
							contact,
							MsgThreadsFilter.MESSAGES_PAY.ordinal()));
				}
				catch (CloneNotSupportedException e)
				{
					Log.e(TAG, "Cannot clone object");
				}
			}
		};

		holder.chatRow.setOnClickListener(paidListener);

		holder.numberText.setText(phone.number);
		// The paid row shows for a paid or PSTN number; for example, an unpaid PSTN number still
		// shows it. A found user with an empty number hides the row whatever isPaid is.
		final boolean isPaid = phone.paid
				|| phone.isPstn();
		setPaidRowVisible(holder, foundUser != null && TextUtils.isEmpty(foundUser.phoneNumber) ? false : isPaid);
		String askRate = "int" + SipPhoneNumbers.normalizeNumber(phone.number);
		// The key must match the keys put into rates. With no entry, the rate texts are cleared
		// and the progress bars shown.
		if (rates.containsKey(askRate))
		{
			// Rounds up to at most two decimals: 0.123 becomes "0.13".
			final DecimalFormat decimalFormat = new DecimalFormat("#.##");
			decimalFormat.setRoundingMode(RoundingMode.CEILING);
			final String iso = rates.get(askRate).rate;
			final String val = rates.get(askRate).smsRate;
			final String callRateTxt = CurrencyFormatter.withSymbol(decimalFormat.format(Double.valueOf(iso)));
			final String smsRateTxt = CurrencyFormatter.withSymbol(decimalFormat.format(Double.valueOf(val)));
			final String callRate = view.getContext().getString(R.string.contact_info_low_cost_rates, callRateTxt);
			holder.smsRateText.setText(smsRateTxt);
			holder.callRateText.setText(callRate);
			holder.callRateProgress.setVisibility(View.GONE);
			holder.smsRateProgress.setVisibility(View.GONE);
		}
		else
		{
			// Clearing the texts keeps a recycled row from showing the rates of the number it
			// showed before.
			holder.smsRateText.setText("");
			holder.callRateText.setText("");
			holder.callRateProgress.setVisibility(View.VISIBLE);
			holder.smsRateProgress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getCount()
	{
		return phones.length;
	}

	@Override
	public Object getItem(int position)
	{
		return phones[position];
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, since the array order is fixed.
		return position;
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that built the adapter. A
	 * message with what 1 must carry a ViewHolder in obj.
	 */
	protected Handler updateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

			case 1:
				final ViewHolder holder = (ViewHolder) msg.obj;
				setButtonsVisible(holder, false);
				setPaidRowVisible(holder, false);
				break;
			}
		}
	};

	public HashMap<String, RateInfo> rates = new HashMap<String, RateInfo>();

	boolean pendingFlag = false;

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Phone phone = (Phone) getItem(position);
		if (convertView == null)
		{
			// A new row is inflated without a parent, and its views are cached in a holder that is
			// stored as the view's tag.
			convertView = inflater.inflate(R.layout.contact_info_number, null);
			convertView.setFocusable(true);
			final ViewHolder holder = new ViewHolder();

			holder.numberText = (TextView) convertView.findViewById(R.id.contacts_info_numbers_number);
			holder.inviteLayout = (RelativeLayout) convertView.findViewById(R.id.contact_info_invite_layout);
			holder.inviteButton = (Button) convertView.findViewById(R.id.contact_info_invite_btn);
			holder.buttonsLayout = (LinearLayout) convertView.findViewById(R.id.buttons_layout);
			holder.callButton = (ImageView) convertView.findViewById(R.id.call_normal);
			holder.videoCallButton = (ImageView) convertView.findViewById(R.id.call_video);
			holder.chatButton = (ImageView) convertView.findViewById(R.id.chat);
			holder.callOutButton = (ImageView) convertView.findViewById(R.id.call_out);
			holder.paidRow = (RelativeLayout) convertView.findViewById(R.id.row_paid);
			holder.callRow = (RelativeLayout) convertView.findViewById(R.id.row_call);
			holder.chatRow = (RelativeLayout) convertView.findViewById(R.id.row_chat);

			holder.callRateProgress = (ProgressBar) convertView.findViewById(R.id.contact_checkrate_call_progress);
			holder.smsRateProgress = (ProgressBar) convertView.findViewById(R.id.contact_checkrate_sms_progress);
			holder.callRateText = (TextView) convertView.findViewById(R.id.call_rate);
			holder.smsRateText = (TextView) convertView.findViewById(R.id.sms_rate);

			bindPhone(holder, phone, convertView);
			convertView.setTag(holder);
		}
		else
		{
			// A recycled row is fully rebound: its listeners, texts and visibilities are set again
			// for the new phone.
			bindPhone((ViewHolder) convertView.getTag(), phone, convertView);
		}
		return convertView;
	}

	static void setPaidRowVisible(ViewHolder holder, boolean isPaid)
	{
		setVisible(isPaid, holder.paidRow);
	}

	/**
	 * The button row and the invite layout always get opposite visibility.
	 */
	static void setButtonsVisible(ViewHolder holder, boolean buttonsVisible)
	{
		setVisible(buttonsVisible, holder.buttonsLayout);
		setVisible(!buttonsVisible, holder.inviteLayout);
	}

	private static void setVisible(boolean visible, View row)
	{
		// Null rows are skipped; GONE rather than INVISIBLE also frees the row's space in the
		// layout.
		if (row != null)
		{
			if (visible)
			{
				row.setVisibility(View.VISIBLE);
			}
			else
			{
				row.setVisibility(View.GONE);
			}
		}
	}
}
