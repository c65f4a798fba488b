/*
 * Shows the tell-a-friend screen, reveals only the invite buttons chosen by the share extra or the
 * build options, and wires each button to its own listener. The SMS and who-invites listeners open
 * a contact picker for a result. onActivityResult then either sends an SMS through the shared
 * ShareHelper (request 2) or posts an invite for the picked number on a separate thread (request
 * 1). context, shareHelper and handler are package-visible so the listener classes can reach them.
 */
package unique.packagename.features.tellfriend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import unique.packagename.BaseActivity;
import unique.packagename.features.recommendation.RecommendationFetcher;
import unique.packagename.features.recommendation.RecommendationFetchThread;
import unique.packagename.sip.SipPhoneNumbers;
import unique.packagename.util.BuildChoices;

public class TellFriendActivity extends BaseActivity{
	private ImageButton smsButton;
	private ImageButton mailButton;
	private ImageButton facebookButton;
	private ImageButton twitterButton;
	private TextView inviteAndCallView;
	private TextView dollarsUrlView;
	private LinearLayout whoInvitesLayout;
	private ViewSwitcher dollarsSwitcher;
	private ImageView whoInvitesIcon;
	private TextView whoInvitesText;
	Context context;
	/**
	 * Handed to every RecommendationFetchThread that sendInviteOnline starts.
	 */
	private RecommendationFetcher inviteSender = new RecommendationFetcher();
	private TextView inviteByVippieView;
	ShareHelper shareHelper;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle saved) {
		super.onCreate(saved); 
		setContentView(R.layout.tell_friend);
		// With extra_share true, the screen acts as a share page: it is retitled and shows only
		// the Facebook and Twitter containers.
		if (getIntent().getBooleanExtra("extra_share", false)) {
			final ActionBar bar = getSupportActionBar();
			if (bar != null) {
				bar.setTitle(R.string.tell_share);
			}
		}

		shareHelper = new ShareHelper(this);

		smsButton = (ImageButton) findViewById(R.id.tell_sms);
		mailButton = (ImageButton) findViewById(R.id.tell_mail);
		facebookButton = (ImageButton)findViewById(R.id.tell_facebook);
		twitterButton = (ImageButton)findViewById(R.id.tell_twitter);

		if (getIntent().getBooleanExtra("extra_share", false)) {
			findViewById(R.id.tell_facebook_container).setVisibility(View.VISIBLE);
			findViewById(R.id.tell_twitter_container).setVisibility(View.VISIBLE);
		} else {
			// Each option value reveals one container: 0 SMS, 1 mail, 2 Facebook, 3 Twitter. Other
			// values are ignored, and containers that are not listed keep whatever visibility the
			// layout gives them.
			for(int key : BuildChoices.TELL_FRIEND_OPTIONS ) {
			switch(key) {
			case 0:
				findViewById(R.id.tell_sms_container).setVisibility(View.VISIBLE);
				break;
			case 1:
				findViewById(R.id.tell_mail_container).setVisibility(View.VISIBLE);
				break;
			case 2:
				findViewById(R.id.tell_facebook_container).setVisibility(View.VISIBLE);
				break;
			case 3:
				findViewById(R.id.tell_twitter_container).setVisibility(View.VISIBLE);
				break;
			}
			}
		}

		dollarsUrlView = (TextView) findViewById(R.id.tell_url_get_dolars);
		dollarsSwitcher = (ViewSwitcher)findViewById(R.id.tell_get_dolars_switcher);
		inviteByVippieView = (TextView)findViewById(R.id.tell_invite_by_vippie);
		inviteAndCallView = (TextView)findViewById(R.id.tell_invite_and_call);

		whoInvitesLayout = (LinearLayout)findViewById(R.id.tell_who_invites);
		whoInvitesIcon = (ImageView)findViewById(R.id.tell_who_invites_icon);
		whoInvitesText = (TextView)findViewById(R.id.tell_who_invites_text);

		// The SMS and who-invites listeners read this field on tap to build their picker intents.
		context = this;
		inviteByVippieView.setText(String.format(getString(R.string.tell_invite_to_vippie), getString(R.string.app_name)));
		inviteAndCallView.setText(String.format(getString(R.string.tell_invite_and_call), getString(R.string.app_name)));

		smsButton.setOnClickListener(new SmsInviteClickListener(this));

		// e-mail: simple share on phone email applications
		mailButton.setOnClickListener(new MailInviteClickListener(this));

		// facebook: share on your wall
		facebookButton.setOnClickListener(new FacebookInviteClickListener(this));

		twitterButton.setOnClickListener(new TwitterInviteClickListener(this));

		// who invites me
		whoInvitesLayout.setOnClickListener(new WhoInvitesClickListener(this));

		dollarsUrlView.setOnClickListener(new DollarsUrlClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled pickers are ignored. The request codes match those passed by
		// SmsInviteClickListener (2) and WhoInvitesClickListener (1).
		if (resultCode == RESULT_OK) {
			switch (requestCode) { 
			case 2:
				SipUri smsUri = data.getParcelableExtra("uri");
				if (smsUri != null)
				{
					// The user part of the picked SipUri is used as the recipient phone number.
					shareHelper.sendSms(smsUri.user);
				}
				break;
			case 1:  
				SipUri uri = data.getParcelableExtra("uri");
				String sipNumber;
				if (uri != null) {
					// The number is normalized first, because sendInviteOnline checks the length
					// of the normalized form.
					sipNumber = SipPhoneNumbers.normalizeNumber(uri.user);
					Logger.debug(); 
					sendInviteOnline(sipNumber); 
				} else {
					Logger.warn();
				}

				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// phone numbers must have 7 to 15 characters, user names at least 6 letters
	private void sendInviteOnline(String invitedNumber) {
		// type is fixed to pn, so the 7–15 length rule decides. For example, a normalized number
		// of 10 characters passes and starts a fetch, while a 5-character one is dropped without
		// any message.
		final String type = "pn";
		boolean valid;
		if ("pn".equals(type)) {
			int length = invitedNumber.length();
			valid = length >= 7 && length <= 15;
		} else if ("un".equals(type) && invitedNumber.length() >= 6 && invitedNumber.matches("^[a-zA-Z]+$")) {
			valid = true;
		} else {
			valid = false;
		}
		if (valid) {
			// The request carries t for the type and v for the number. Starting a thread here lets
			// onActivityResult return at once.
			ArrayList<BasicNameValuePair> params = new ArrayList<>(2);
			params.add(new BasicNameValuePair("t", type));
			params.add(new BasicNameValuePair("v", invitedNumber));
			new RecommendationFetchThread(inviteSender, params, invitedNumber).start();
		}
	}

	@Override
	public final String getScreenTitle() {
		return getString(R.string.more_tell_friends);
	}
}
