/*
 * Shows one call-log event passed in as EventData: its number, an avatar, a list of events with
 * the same number and date, call and SMS rates, and action buttons. onCreateView picks the buttons
 * by whether the event's SIP URI is paid. Paid events hide the normal buttons and wire the chat
 * and call rows, while other events hide the call-out layout and paid row and wire chat, call and
 * video buttons. Loader 1 feeds the list's EventAdapter. While resumed, the fragment listens to
 * the app's RateChecker and fills in the rate texts when onRateInfo arrives.
 */
package unique.packagename.callslog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import unique.packagename.VippieApplication;
import unique.packagename.VippieFragment;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.add.ActivityResultHandler;
import unique.packagename.contacts.add.AddContactCallback;
import unique.packagename.contacts.add.NewContactCallback;
import unique.packagename.events.CallsContract;
import unique.packagename.events.EventsColumns;
import unique.packagename.events.adapter.EventAdapter;
import unique.packagename.events.data.EventData;
import unique.packagename.features.balance.CurrencyFormatter;
import unique.packagename.features.rate.RateChecker;
import unique.packagename.features.rate.RateInfo;
import unique.packagename.features.rate.RateListener;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.model.MsgThreadsFilter;
import unique.packagename.settings.AppSettings;
import unique.packagename.sip.SipPhoneNumbers;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.LinearListView;
import unique.packagename.widget.MainTextView;

public class CallLogInfoFragment extends VippieFragment
		implements LoaderManager.LoaderCallbacks, RateListener {
	private static final String TAG = CallLogInfoFragment.class.getSimpleName();
	protected EventData eventData;
	private LinearListView contactsList;
	protected MainTextView createContactButton;
	protected ImageView avatarImage;
	protected CallLogInfoViews buttons;
	protected TextView numberText;
	private RelativeLayout paidRow;
	private TextView callRateText;
	private View callRateProgress;
	private TextView smsRateText;
	private View smsRateProgress;
	private EventAdapter contactsAdapter;
	ActivityResultHandler contactAdder;
    private RateChecker rateHandler;

	/**
	 * Made in the constructor so onCreateView can fill in its view fields before the button setup
	 * methods use them.
	 */
	public CallLogInfoFragment() {
		buttons = new CallLogInfoViews(this);
	}

	/**
	 * The data is stored under "event_data", which onCreate reads back, so the fragment must be
	 * created here to have its arguments.
	 */
	public static CallLogInfoFragment newInstance(@NonNull EventData eventData) {
		CallLogInfoFragment fragment = new CallLogInfoFragment();
		Bundle args = new Bundle();
		args.putParcelable("event_data", eventData);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate so that onCreateView and every click listener can use eventData.
		eventData = getArguments().getParcelable("event_data");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.callslog_info, container, false);
		avatarImage = (ImageView)view.findViewById(R.id.avatar_image);
		paidRow = (RelativeLayout)view.findViewById(R.id.row_paid);
		contactsList = (LinearListView)view.findViewById(R.id.contact_callog_incoming);
		createContactButton = (MainTextView)view.findViewById(R.id.create_contact);
		buttons.chatButton = (ImageButton)view.findViewById(R.id.chat);
		buttons.callButton = (ImageButton)view.findViewById(R.id.call_normal);
		buttons.videoCallButton = (ImageButton)view.findViewById(R.id.call_video);
		buttons.outCallButton = (ImageButton)view.findViewById(R.id.call_out);
		buttons.chatRow = (RelativeLayout)view.findViewById(R.id.row_chat);
		buttons.callRow = (RelativeLayout)view.findViewById(R.id.row_call);
		numberText = (TextView)view.findViewById(R.id.contacts_info_numbers_number);
		callRateText = (TextView)view.findViewById(R.id.call_rate);
		callRateProgress = view.findViewById(R.id.call_rate_progress);
		smsRateText = (TextView)view.findViewById(R.id.sms_rate);
		smsRateProgress = view.findViewById(R.id.sms_rate_progress);
		// getNumber reads eventData.thread.number, so thread must be set.
		setTitle(getNumber());
		numberText.setText(getNumber());
		createContactButton.setVisibility(View.VISIBLE);
		// A click copies eventData into a new contact and launches the add-contact flow. The
		// returned handler is kept so onActivityResult can pass the result to it.
		createContactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				AddContactCallback callback = new NewContactCallback();
				EventData data = eventData;
				ActivityResultHandler.applyEventData(callback.contact, data);
				contactAdder = ((NewContactCallback)callback).launch(CallLogInfoFragment.this);
			}
		});
		// The paid flag decides which layout is hidden and which setup method runs; only one of
		// the two button sets is ever wired.
		if(eventData.toSipFormattedUri().paid) {
			view.findViewById(R.id.buttons_layout).setVisibility(View.GONE);
			setupChatButtons();
		} else {
			view.findViewById(R.id.call_out_layout).setVisibility(View.GONE);
			paidRow.setVisibility(View.GONE);
			setupCallButtons();
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadContactImage();
		// The adapter is set before initLoader so onLoadFinished always has an adapter to give the
		// cursor to.
		contactsAdapter = new EventAdapter(getActivity(), new CallLogInfoEntryTypeProvider());
		contactsList.setAdapter(contactsAdapter);
		String number = this.eventData.number;
		// Id 1 must match the case in onCreateLoader, onLoadFinished and onLoaderReset; any other
		// id gets a null loader.
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// contactAdder stays null until the create-contact button is clicked. Any RESULT_OK then
		// closes the activity, whichever request it answers.
		if(contactAdder != null) {
			contactAdder.handleResult(this, requestCode, resultCode, data);
		}
		if(resultCode == Activity.RESULT_OK) {
			getActivity().finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        rateHandler = VippieApplication.getFeatures().getRateChecker();
        // When the feature has no RateChecker, only an error is logged, and the rate progress
        // views stay as they are, because only onRateInfo hides them.
        if (rateHandler != null) {
            rateHandler.addListener(this);
            AppSettings settings = VippieApplication.getSettings();
            String number = SipPhoneNumbers.normalizeNumber(eventData.number);
            // The normalized number gets an "int" prefix, so a normalized "48123" is checked as
            // "int48123".
            number = "int" + number;
            RateChecker checker = this.rateHandler;
            Context context = getContext();
            settings.getLogin();
            settings.getPassword();
            // The listener is added before the request so the answer can reach onRateInfo.
            checker.checkRate(context, number);
            return;
        }
        Log.e(TAG, "problem obtaining checkrateHandler");
	}

	@Override
	public void onPause() {
        if (rateHandler != null) {
            // Removing the listener stops rate callbacks after pause; onResume fetches the checker
            // and adds the listener again.
            rateHandler.removeListener(this);
        }
		super.onPause();
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor)data;
		switch(loader.getId()) {
			case 1: {
				contactsAdapter.changeCursor(cursor);
				break;
			}
		}
	}

	protected void loadContactImage() {
		// No image URI is passed, so what the avatar shows comes from profileAvatarOptions alone.
		AppImageLoader.getInstance().displayImage(null, this.avatarImage, AppImageLoader.profileAvatarOptions);
	}

	protected String getNumber() {
		// eventData.thread must be non-null, or this throws NullPointerException.
		return this.eventData.thread.number;
	}

	/**
	 * Each listener reads eventData.toSipFormattedUri() when clicked. The call and video buttons
	 * differ only in the video flag given to startCall.
	 */
	protected void setupCallButtons() {
		buttons.chatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				startActivity(MessagesFragmentActivity.createIntent(getActivity(), eventData.toSipFormattedUri(), null));
			}
		});
		buttons.chatButton.setVisibility(View.VISIBLE);
		buttons.callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				CallActivity.startCall(getActivity(), eventData.toSipFormattedUri(), false);
			}
		});
		buttons.callButton.setVisibility(View.VISIBLE);
		buttons.videoCallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				CallActivity.startCall(getActivity(), eventData.toSipFormattedUri(), true);
			}
		});
		buttons.videoCallButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Chat opens the messages screen filtered to MESSAGES_PAY. One listener serves both the call
	 * row and the call-out button and starts the call through startCallAllowingBlocked.
	 */
	protected void setupChatButtons() {
		buttons.chatRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				startActivity(MessagesFragmentActivity.createIntent(getActivity(), eventData.toSipFormattedUri(), null, MsgThreadsFilter.MESSAGES_PAY.ordinal()));
			}
		});
		buttons.chatRow.setVisibility(View.VISIBLE);
		View.OnClickListener callListener = new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				CallActivity.startCallAllowingBlocked(getActivity(), eventData.toSipFormattedUri(), null);
			}
		};
		buttons.callRow.setOnClickListener(callListener);
		buttons.outCallButton.setOnClickListener(callListener);
	}

	@Override
	public final String getTitle(Context context) {
		// The visible title is set with setTitle(getNumber()) in onCreateView, not taken from
		// here.
		return null;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader;
		switch(id) {
			case 1: {
				// Selects events whose number and date equal this event's, newest first; a
				// timestampDate of 12345 is bound as the string "12345".
				cursorLoader = new CursorLoader(getActivity(),
						CallsContract.callsUri,
						EventsColumns.eventsProjection,
						"number=? AND date= ?", new String[] { eventData.number, Long.toString(eventData.timestampDate) },
                        "timestamp DESC");
				break;
			}
			default:
				cursorLoader = null;
				break;
		}
		return cursorLoader;
	}

	@Override
	public void onLoaderReset(Loader loader) {
		switch(loader.getId()) {
			case 1: {
				// Drops the adapter's cursor when the loader resets, so the list no longer reads
				// it.
				contactsAdapter.changeCursor(null);
				break;
			}
		}
	}

	@Override
	public final void onRateInfo(RateInfo info) {
		// "#.##" with CEILING rounds up to two decimals, so a rate of "0.123" shows as "0.13" and
		// "2.0" shows as "2". A rate string that is not a number makes Double.valueOf throw.
		DecimalFormat formatter = new DecimalFormat("#.##");
		formatter.setRoundingMode(RoundingMode.CEILING);
		String rate = info.rate;
		String smsRate = info.smsRate;
		String callRateString = String.format("%s %s", CurrencyFormatter.withSymbol(formatter.format(Double.valueOf(rate))), getString(R.string.dialpad_rate_suffix));
		String smsRateString = CurrencyFormatter.withSymbol(formatter.format(Double.valueOf(smsRate)));
		// The progress views are hidden only here, once both rates are known.
		this.callRateProgress.setVisibility(View.GONE);
		this.smsRateProgress.setVisibility(View.GONE);
		this.callRateText.setText(callRateString);
		this.smsRateText.setText(smsRateString);
	}

}
