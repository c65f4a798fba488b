package unique.packagename.features.rates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import betlic.fortis.yungo.R;
import unique.packagename.SipTestSupport;
import unique.packagename.http.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class RatesActivityTest {

	@Rule
	public final BackendRule server = new BackendRule();

	/** The rates screen opens on the SIM's country and lists its call and SMS rates from the server. */
	@Test
	public void listsRatesOfSimCountry() throws Exception {
		server.signUp("GB", "44", "7700900800");
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setSimCountryIso("gb");
		RatesActivity rates = Robolectric.buildActivity(RatesActivity.class).setup().get();
		SipTestSupport.waitFor(() -> !rates.callRatesAdapter.isEmpty());
		assertEquals("44", rates.selectedCode);
		assertEquals(2, rates.callRatesAdapter.getCount());
		assertEquals("United Kingdom", ((RateItem) rates.callRatesAdapter.getItem(0)).destination);
		assertEquals("United Kingdom Mobile", ((RateItem) rates.callRatesAdapter.getItem(1)).destination);
		assertTrue(((RateItem) rates.smsRatesAdapter.getItem(0)).rate.contains("0.050"));
		assertEquals(View.VISIBLE, rates.findViewById(R.id.rates_call_rates).getVisibility());
	}
}
