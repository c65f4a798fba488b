/*
 * Applies a loaded profile to the MyProfileActivity that owns it, writing straight into that
 * activity's package-visible fields and views. On error it dismisses the activity's progress
 * dialog and signals failure through the activity's handler.
 */
package unique.packagename.features.profile;

import android.text.TextUtils;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;

final class MyProfileCallback implements ProfileListener {

	final MyProfileActivity activity;

	MyProfileCallback(MyProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProfileLoaded(ProfileInfo profile) {
		activity.profileInfo = profile;
		final String username = activity.profileInfo.getUsername();
		activity.vippieIdField.setText(username);
		activity.emailField.setText(activity.profileInfo.getEmail());
		// A non-empty username locks the ID field and refreshes the avatar; an empty one leaves
		// the field editable.
		if (!TextUtils.isEmpty(username)) {
			activity.lockVippieId();
			activity.updateAvatarView();
		}
		final String phone = activity.profileInfo.getPhone();
		if (!TextUtils.isEmpty(phone)) {
			activity.setYourNumber(phone);
			// set phone as current selected number
			final Account2 settings = VippieApplication.getSettings();
			// The profile phone also becomes the account's selected display number, which is the
			// value UserDidNumberActivity tries to match first.
			settings.setSelectedNumber(phone);
		}
		if (!activity.isFinishing()) {
			activity.didOfferProvider.requestOffer();
		}
	}

	@Override
	public final void onError() {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		activity.handler.sendEmptyMessage(-1);
	}

}
