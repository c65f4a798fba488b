/*
 * Handles the decline button on the contact-upload prompt by opening Main and finishing the
 * prompt, without writing any upload flag to the account.
 */
package unique.packagename.registration.contactsSynchronization;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import unique.packagename.Main;

final class SkipUploadClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View v) {
		activity.startActivity(new Intent(activity, Main.class));
		// Finishing after starting Main takes the prompt off the back stack, so Back from Main
		// does not come back to it.
		activity.finish();
	}
	
	final SynchronizationOptionsActivity activity;

	SkipUploadClickListener(
			@NonNull SynchronizationOptionsActivity activity) {
		super();
		this.activity = activity;
	}
}
