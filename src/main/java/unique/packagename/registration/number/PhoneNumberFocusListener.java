/*
 * On any focus change of the phone field, moves the view from state 10 to state 1 and reports step
 * 1 to the host's RegistrationListener; other states are left alone.
 */
package unique.packagename.registration.number;

import android.view.View;

final class PhoneNumberFocusListener implements View.OnFocusChangeListener {
	final RegistrationFragment fragment;
	
	PhoneNumberFocusListener(RegistrationFragment fragment) {
		this.fragment = fragment;
	}
	
	public final void onFocusChange(View v, boolean hasFocus) {
		if(fragment.stateController.state == 10) {
			fragment.stateController.setState(1);
			fragment.listener.onStep(1);
		}		
	}
}
