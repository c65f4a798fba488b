package unique.packagename.registration.id;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import betlic.fortis.yungo.R;

import unique.packagename.SipTestSupport;
import unique.packagename.http.BackendRule;
import unique.packagename.registration.contactsSynchronization.SynchronizationOptionsActivity;
import unique.packagename.registration.fragment.SingleActivityLogin;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

	@Rule
	public final BackendRule server = new BackendRule();

	/** ID login on the login screen; a wrong password is refused, the right one leads on. */
	@Test
	public void idLoginRefusesWrongPasswordAndAcceptsRightOne() throws Exception {
		String[] account = server.signUp("PL", "48", "600100600");
		SingleActivityLogin activity = Robolectric.buildActivity(SingleActivityLogin.class,
				SingleActivityLogin.createIntent(RuntimeEnvironment.getApplication())).setup().get();
		View root = activity.findViewById(R.id.fragment_content);

		root.findViewById(R.id.registration_vippie_next).performClick();
		assertEquals(View.VISIBLE, root.findViewById(R.id.registration_user_login_row).getVisibility());
		((EditText) root.findViewById(R.id.registration_user_login)).setText(account[0]);
		EditText password = (EditText) root.findViewById(R.id.registration_vippie_pass_value);

		password.setText(account[1] + "x");
		root.findViewById(R.id.registration_login_submit).performClick();
		String wrong = activity.getString(R.string.registration_wrong_user_pass);
		SipTestSupport.waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));

		password.setText(account[1]);
		root.findViewById(R.id.registration_login_submit).performClick();
		Intent[] next = new Intent[1];
		SipTestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(SynchronizationOptionsActivity.class.getName(), next[0].getComponent().getClassName());
	}
}
