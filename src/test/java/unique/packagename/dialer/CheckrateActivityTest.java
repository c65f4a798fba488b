package unique.packagename.dialer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import betlic.fortis.yungo.R;
import unique.packagename.VippieApplication;
import unique.packagename.features.rate.RateInfo;
import unique.packagename.SipTestSupport;
import unique.packagename.http.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class CheckrateActivityTest {

	@Rule
	public final BackendRule server = new BackendRule();

	/** The rate of a typed prefix is looked up on the server; an unknown prefix gets none. */
	@Test
	public void rateOfPrefixShownAndNoneForUnknownPrefix() throws Exception {
		server.signUp("GB", "44", "7700900500");
		CheckrateActivity checkrate = Robolectric.buildActivity(CheckrateActivity.class).setup().get();
		TextView destination = (TextView) checkrate.findViewById(R.id.checkrate_info_destination_value);
		TextView rate = (TextView) checkrate.findViewById(R.id.checkrate_info_rate_value);

		checkrate.prefixInput.setText("447700");
		checkrate.findViewById(R.id.checkrate_btn_checkrate).performClick();
		SipTestSupport.waitFor(() -> "0.080".equals(rate.getText().toString()));
		assertEquals("United Kingdom Mobile", destination.getText().toString());

		BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
		VippieApplication.getFeatures().getRateChecker().addListener(info -> calls.add(new Object[]{"onRateInfo", info}));
		checkrate.prefixInput.setText("999");
		checkrate.findViewById(R.id.checkrate_btn_checkrate).performClick();
		assertEquals("", rate.getText().toString());
		assertEquals("999", ((RateInfo) BackendRule.next(calls)[1]).prefix);
		ShadowLooper.idleMainLooper();
		assertEquals("", rate.getText().toString());
		assertEquals("", destination.getText().toString());
	}
}
