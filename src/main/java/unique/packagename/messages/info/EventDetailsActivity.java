/*
 * Hosts the info screen for one event: createIntent packs the EventData into the intent, onCreate
 * reads it back, and createFragment hands it to MessageInfoFragment.
 */
package unique.packagename.messages.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import betlic.fortis.yungo.R;

import unique.packagename.BaseFrameActivity;
import unique.packagename.events.data.EventData;

public class EventDetailsActivity extends BaseFrameActivity {

	private EventData eventData;

	/**
	 * The extra key "message" must match the key read back in onCreate.
	 */
	public static Intent createIntent(Context context, @NonNull EventData eventData) {
		Intent intent = new Intent(context, EventDetailsActivity.class);
		intent.putExtra("message", eventData);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so eventData is already set if the base class calls
		// createFragment during its own setup.
		eventData = getIntent().getParcelableExtra("message");
		super.onCreate(savedInstanceState);
	}

	@Override
	public final Fragment createFragment() {
		return MessageInfoFragment.newInstance(eventData);
	}

	@Override
	public final String getScreenTitle() {
		return getString(R.string.messages_menu_info_label);
	}

}
