/*
 * Looks up the call rate for a dialed prefix and shows the destination, rate and duration. The
 * RateChecker comes from the app features; if there is none, the activity closes at once. If the
 * EXTRA_PREFIX extra is given, the input and button are hidden and the lookup starts immediately.
 * Otherwise the user types a prefix and taps the button. Results reach the views through a
 * Handler, and the listener is removed again in onDestroy.
 */
package unique.packagename.dialer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import unique.packagename.PlainActivity;
import unique.packagename.VippieApplication;
import unique.packagename.features.rate.RateChecker;
import unique.packagename.features.rate.RateInfo;
import unique.packagename.features.rate.RateListener;
import unique.packagename.settings.AppSettings;
import unique.packagename.widget.Button;

public class CheckrateActivity extends PlainActivity {
	private RateChecker	rateService;
	
	private TextView	        		titleView;
	EditText							prefixInput;
	TextView		            		destinationView;
	TextView		            		rateView;
	TextView		            		durationView;
	private Button						checkrateButton;
	private Button				        cancelButton;

	String								prefix;

	/**
	 * The listener does not touch views directly. It forwards each RateInfo as a MESSAGE_RATE_INFO
	 * message, so the views are updated on the thread resultHandler belongs to.
	 */
	private RateListener				resultListener = new RateListener() {
		@Override
		public void onRateInfo(RateInfo rateInfo) {
			resultHandler.sendMessage(resultHandler.obtainMessage(MESSAGE_RATE_INFO, rateInfo));
		}
	};

	
	public final static String			EXTRA_PREFIX			= "EXTRA_PREFIX";
	
	static final private int			MESSAGE_RATE_INFO		= 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rateService = VippieApplication.getFeatures().getRateChecker();
		// With no rate checker, the activity finishes before any layout or listener is set up;
		// onDestroy checks for null to allow for this.
		if(rateService == null) {
			finish();
			return;
		}

		setContentView(R.layout.checkrate);
		prefix = getIntent().getStringExtra(EXTRA_PREFIX);

		// bind ui
		titleView = (TextView) findViewById(R.id.checkrate_title);
		titleView.setText(R.string.checkrate_title);
		
		prefixInput = (EditText) findViewById(R.id.checkrate_prefix);
		destinationView = (TextView) findViewById(R.id.checkrate_info_destination_value);
		rateView = (TextView) findViewById(R.id.checkrate_info_rate_value);
		durationView = (TextView) findViewById(R.id.checkrate_info_duration_value);
		checkrateButton = (Button) findViewById(R.id.checkrate_btn_checkrate);

		cancelButton = (Button) findViewById(R.id.checkrate_btn_cancel);

		// wire up
		checkrateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Whatever is typed replaces the prefix from the extra. An empty field makes
				// requestRate do nothing.
				prefix = prefixInput.getText().toString();
				requestRate();
			}
		});

		cancelButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// wire events
		rateService.addListener(resultListener);

		// go
		if (prefix != null) {
			prefixInput.setVisibility(View.GONE);
			checkrateButton.setVisibility(View.GONE);
			requestRate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering from the service keeps it from calling back into this destroyed activity.
		if(rateService != null) {
			rateService.removeListener(resultListener);
			rateService = null;
		}
	}

	protected final void requestRate() {
		// A null or empty prefix returns without a request. Otherwise the three result fields are
		// cleared first, so stale values are not shown while the request runs.
		if (prefix != null && prefix.length() != 0) {
			destinationView.setText(null);
			rateView.setText(null);
			durationView.setText(null);

			try {
				final AppSettings appSettings = VippieApplication.getSettings();
				appSettings.getUsername();
				appSettings.getPassword();
				rateService.checkRate(this, prefix);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the activity.
	 * rateInfo's destination, rate and duration are shown as they arrive.
	 */
	Handler	resultHandler	= new Handler() {
								@Override
								public void handleMessage(Message msg) {
									switch (msg.what) {
									case MESSAGE_RATE_INFO: {
										RateInfo rateInfo = (RateInfo)msg.obj;
										destinationView.setText(rateInfo.destination);
										rateView.setText(rateInfo.rate);
										durationView.setText(rateInfo.duration);
										break;
									}
									}
								}
							};
}
