/*
 * First screen of sign-up: it shows registration_welcome, creates the analytics instance, and
 * wires the links view to the EULA viewer and agree_button to sign-in.
 */
package unique.packagename.registration.signup;

import android.app.Activity;
import android.os.Bundle;

import betlic.fortis.yungo.R;

import com.google.firebase.analytics.FirebaseAnalytics;

public class WelcomeActivity extends Activity {

	FirebaseAnalytics analytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.registration_welcome);

		// Assigned before the listeners are attached, because SignInClickListener reads this field
		// when clicked.
		analytics = FirebaseAnalytics.getInstance(this);

		findViewById(R.id.links).setOnClickListener(new EulaClickListener(this));
		findViewById(R.id.agree_button).setOnClickListener(new SignInClickListener(this));
	}
}
