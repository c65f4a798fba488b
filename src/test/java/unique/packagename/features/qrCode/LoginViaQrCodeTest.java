package unique.packagename.features.qrCode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.samples.vision.barcodereader.BarcodeCaptureActivity;
import com.google.android.gms.samples.vision.barcodereader.BarcodeHelper;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import betlic.fortis.yungo.R;
import unique.packagename.SipTestSupport;
import unique.packagename.http.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class LoginViaQrCodeTest {

	@Rule
	public final BackendRule server = new BackendRule();

	/** The web portal's QR code, scanned, is sent to the server for the signed-in account. */
	@Test
	public void scannedCodeIsSentToServer() throws Exception {
		String[] account = server.signUp("GB", "44", "7700900700");
		LoginViaQrCodeActivity web = Robolectric.buildActivity(LoginViaQrCodeActivity.class).setup().get();

		web.findViewById(R.id.web_scan_qr).performClick();
		Intent scanner = shadowOf(web).getNextStartedActivity();
		assertEquals(BarcodeCaptureActivity.class.getName(), scanner.getComponent().getClassName());
		shadowOf(web).receiveResult(scanner, Activity.RESULT_OK,
				new Intent().putExtra(BarcodeHelper.EXTRA_BARCODE, "portal-session-42"));

		SipTestSupport.waitFor(() -> !server.backend.webLogins().isEmpty());
		assertEquals(Collections.singletonList("portal-session-42 " + account[0]), server.backend.webLogins());
	}
}
