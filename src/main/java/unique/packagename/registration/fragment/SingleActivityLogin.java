/*
 * Hosts a single login screen and picks its first fragment from an integer extra. An intent from
 * createIntent carries 1 and opens LoginFragment. Any other start has no extra, which reads as 0
 * and opens ProvisioningFragment. showFragment swaps fragments in the fragment_content container,
 * and the action-bar home item behaves like Back.
 */
package unique.packagename.registration.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.WindowManager;

import betlic.fortis.yungo.R;

import unique.packagename.registration.provisioning.ProvisioningFragment;
import unique.packagename.registration.id.LoginFragment;

public class SingleActivityLogin extends FragmentActivity{
	
	public static Intent createIntent(Context context) {
		Intent intent =  new Intent(context, SingleActivityLogin.class);
		// 1 is the value that onCreate maps to LoginFragment.
		intent.putExtra("EXTRA_START_FRAGMENT", 1);
		return intent;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home (up) item is treated as Back; any other item goes to the default handling.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_screen_login);
		// Keeps the soft keyboard hidden when the screen opens, even if a text field gets focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// A missing extra defaults to 0, so ProvisioningFragment is the default screen.
		int startFragment = getIntent().getIntExtra("EXTRA_START_FRAGMENT", 0);
		if (startFragment == 0) {
			showFragment(ProvisioningFragment.newInstance());
		} else {
			showFragment(LoginFragment.newInstance());
		}
	}
	
	/**
	 * Replaces whatever fragment the container holds; commit is asynchronous, so the new fragment
	 * is not attached right away.
	 */
	public final void showFragment(Fragment frag) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, frag);
		transaction.commit();
	}
}
