/*
 * Click handler that logs the firebase_sign_in_pressed event through the owning WelcomeActivity's
 * analytics and then starts the intent built by SignUpActivity.createIntent.
 */
package unique.packagename.registration.signup;

import android.content.Intent;
import android.view.View;

import betlic.fortis.yungo.R;

final class SignInClickListener implements View.OnClickListener {
	final WelcomeActivity activity;

	SignInClickListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Relies on WelcomeActivity.onCreate having assigned analytics before any click can
		// arrive.
		activity.analytics.logEvent(activity.getString(R.string.firebase_sign_in_pressed), null);
		Intent intent = SignUpActivity.createIntent(activity);
		activity.startActivity(intent);
	}

}
