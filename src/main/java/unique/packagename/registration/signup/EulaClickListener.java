/*
 * Click handler that opens the dialer_eula string as a URL in SimpleWebView, after calling
 * disableRegisteredUserScope, putUrlExtra and enableZoomExtra on the launch intent.
 */
package unique.packagename.registration.signup;

import android.content.Intent;
import android.view.View;

import betlic.fortis.yungo.R;

import unique.packagename.dialer.SimpleWebView;

final class EulaClickListener implements View.OnClickListener {
	final WelcomeActivity activity;

	EulaClickListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		String url = activity.getString(R.string.dialer_eula);
		// The intent is fully set up before startActivity, because extras added after the call
		// would not reach the launched activity.
		Intent intent = new Intent(activity, SimpleWebView.class);
		SimpleWebView.disableRegisteredUserScope(intent);
		SimpleWebView.putUrlExtra(intent, url);
		SimpleWebView.enableZoomExtra(intent);
		activity.startActivity(intent);
	}
}
