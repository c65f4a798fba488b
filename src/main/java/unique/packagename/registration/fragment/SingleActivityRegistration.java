/*
 * Screen that hosts two registration fragments from the layout, a number form and an id form, with
 * a text view between them. It starts with the id form hidden. onStep hides one form by type: 2
 * hides the number form and 1 hides the id form. Hiding either form also hides the middle text
 * view. Extras from the starting intent pick an onStep type and are handed to the number fragment
 * to restore its state.
 */
package unique.packagename.registration.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.BaseActivity;
import unique.packagename.registration.number.RegistrationFragment;

@Deprecated
public class SingleActivityRegistration extends BaseActivity implements RegistrationListener {

	/**
	 * Both fragments come from the layout through findFragmentById, not from transactions made
	 * here.
	 */
	private RegistrationFragment numberFragment;
	private Fragment idFragment;
	/**
	 * Hidden by every hideFragment call, so it shows only until the first form is hidden.
	 */
	TextView modeOrView;


	/**
	 * Marks the intent so that onCreate passes type 1 to onStep.
	 */
	public static Intent putRegistrationType(Intent intent){
		return intent.putExtra("registration_type_extra", 1);
	}

	/** {@inheritDoc} */
	@Override
	public final String getScreenTitle() {
		return getString(R.string.registration_create_account_title);
	}

	
	/** {@inheritDoc} */
	@Override
	protected final boolean isAppStateTracked() {
		// This screen opts out of the app-state tracking in BaseActivity.
		return false;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_screen_registration);
		numberFragment = (RegistrationFragment) getSupportFragmentManager().findFragmentById(R.id.single_screen_register_number);
		idFragment = getSupportFragmentManager().findFragmentById(R.id.single_screen_register_id);
		modeOrView = (TextView) findViewById(R.id.registration_mode_or);
		// The id form starts hidden whatever the intent carries.
		hideFragment(idFragment);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing key reads as 0, which matches no branch in onStep and hides nothing; the
			// value 1 from putRegistrationType hides the id form, which is already hidden.
			onStep(extras.getInt("registration_type_extra"));
			// Runs only when the intent has extras, and after onStep.
			numberFragment.restoreState(extras);
		}
	}

	
	@Override
	public final void onStep(int registrationType) {
		Fragment fragment = null;
		if (registrationType == 2) {
			fragment = numberFragment;
		} else if (registrationType == 1) {
			fragment = idFragment;
		}
		if (fragment != null) {
			hideFragment(fragment);
		}
	}
	
	/**
	 * @param f Fragment to hide
	 */
	private void hideFragment(Fragment f) {
		// Hides with a fade; the fragment stays attached, so its state is kept.
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
				.hide(f).commit();
		modeOrView.setVisibility(View.GONE);
	}

}
