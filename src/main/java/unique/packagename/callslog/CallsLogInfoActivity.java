/*
 * Hosts the call-log info screen: createFragment builds its fragment from the launch intent's
 * "event_data" and "contact_id" extras, which the two createIntent methods write.
 */
package unique.packagename.callslog;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import unique.packagename.BaseFrameActivity;
import unique.packagename.events.data.EventData;

public class CallsLogInfoActivity extends BaseFrameActivity {
	@Override
	public final Fragment createFragment() {
		long contactId = getIntent().getLongExtra("contact_id", -1);
		// With no contact id the plain info fragment is shown. Otherwise ContactCallLogInfoFragment also
		// receives the id.
		return contactId == -1 ? CallLogInfoFragment.newInstance((EventData)getIntent()
				.getParcelableExtra("event_data")) : ContactCallLogInfoFragment.newInstance((EventData)getIntent()
				.getParcelableExtra("event_data"), contactId);
	}

	/**
	 * Passing -1 as contactId gives the same screen as the overload without an id.
	 */
	public static Intent createIntent(Context packageContext, @NonNull EventData eventData, long contactId) {
		Intent intent = new Intent(packageContext, CallsLogInfoActivity.class);
		intent.putExtra("event_data", eventData);
		intent.putExtra("contact_id", contactId);
		return intent;
	}

	/**
	 * No contact id is written, so getLongExtra returns -1 and createFragment picks
	 * CallLogInfoFragment.
	 */
	public static Intent createIntent(Context packageContext, @NonNull EventData eventData) {
		Intent intent = new Intent(packageContext, CallsLogInfoActivity.class);
		intent.putExtra("event_data", eventData);
		return intent;
	}

}
