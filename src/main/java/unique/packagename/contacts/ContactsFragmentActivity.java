/*
 * Hosts either the contact list or the multi-select screen, chosen from the filter and pick mode
 * stored as ordinals in the launch intent. newIntent writes "type" and "mode", and createFragment
 * decodes them. PICK_MULTIPLE_VIPPIE_NUMBER opens ContactsSelectFragment, and every other mode
 * opens ContactsListFragment. The window resizes for the keyboard and keeps it hidden at start.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import unique.packagename.BaseFrameActivity;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.contacts.view.ContactsListFragment;
import unique.packagename.contacts.view.ContactsSelectFragment;

public class ContactsFragmentActivity extends BaseFrameActivity {
	
	public static Intent newIntent(Context context, ContactsFilter filter) {
		// The short form fixes the mode to multiple selection, so it always leads to the select
		// screen.
		return newIntent(context, ContactPickMode.PICK_MULTIPLE_VIPPIE_NUMBER, filter);
	}

	public static Intent newIntent(Context context, ContactPickMode mode, ContactsFilter filter) {
		Intent intent = new Intent(context, ContactsFragmentActivity.class);
		intent.putExtra("type", filter.ordinal());
		intent.putExtra("mode", mode.ordinal());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// resize for the keyboard, keep it hidden on start
		Window window = getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	@Override
	public final Fragment createFragment() {
		Fragment fragment = null;
		if (null != getIntent()) {
			// Missing extras fall back to ALL and NORMAL. An out-of-range ordinal throws when the
			// array is indexed.
			final ContactsFilter typeFilter = ContactsFilter.values()[getIntent().getIntExtra("type", ContactsFilter.ALL.ordinal())];
			final ContactPickMode mode = ContactPickMode.values()[getIntent().getIntExtra("mode", ContactPickMode.NORMAL.ordinal())];
			switch (mode) {
			case PICK_MULTIPLE_VIPPIE_NUMBER:
				fragment = ContactsSelectFragment.newInstance(typeFilter, mode);
				break;
			default:
				fragment = ContactsListFragment.newInstance(typeFilter, mode, false);
			}
		} else {
			// With no intent at all, the list opens with no filter, in NORMAL mode, and with its
			// third argument true instead of false.
			fragment = ContactsListFragment.newInstance(ContactsFilter.ALL, ContactPickMode.NORMAL, true);
		}
		return fragment;
	}

}
