/*
 * Hosts a StarredMessagesFragment built from the launching intent's all flag, number and chat
 * type, under the starred messages title.
 */
package unique.packagename.features.starredmessages;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import betlic.fortis.yungo.R;

import unique.packagename.BaseFrameActivity;
import unique.packagename.widget.PolicyOptionsChatFragment;

public class StarredMessagesActivity extends BaseFrameActivity {

	private boolean showAll = false;
	private String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are copied into fields before super.onCreate, so they are already set for
		// anything the base class does during creation.
		showAll = getIntent().getBooleanExtra("all", false);
		number = getIntent().getStringExtra("number");
		super.onCreate(savedInstanceState);
	}

	@Override
	public final Fragment createFragment() {
		return StarredMessagesFragment.newInstance(number, showAll, (PolicyOptionsChatFragment.ChatType) getIntent().getExtras().get("chattype"));
	}

	@Override
	public final String getScreenTitle() {
		return getString(R.string.contact_info_starred_messages);
	}
}
