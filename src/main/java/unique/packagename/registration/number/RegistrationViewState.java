/*
 * Maps the numeric screen states of a RegistrationFragment onto the visibility and enabled
 * settings of its views. While active is true, setState records the state and rebuilds the layout
 * for states 1, 2, 3, 7, 9 and 10; it stores any other value with no layout change. While active
 * is false, nothing happens at all. States 2 and 7 also start a new resend countdown, whose finish
 * moves the screen to state 3 through this same controller.
 */
package unique.packagename.registration.number;

import android.view.View;
import android.widget.TextView;

import betlic.fortis.yungo.R;

public final class RegistrationViewState {

	protected RegistrationViewState(RegistrationFragment fragment) {
		this.fragment = fragment;
		active = false;
		// Starts in state 10 without applying its layout; that happens only when setState is
		// called while active.
		state = 10;
	}

	final RegistrationFragment fragment;
	/**
	 * Gate for setState: while false, calls are ignored and the stored state is not updated.
	 */
	boolean active;
	int state;

	
	public final void setState(int state) {
		if(active) {
			// Stored before the switch, so a value with no case is kept even though the views stay
			// as they were.
			this.state = state;
			switch (state) {
				case 2:
				case 7:
					//start countdown
					if (fragment.countDownTimer != null) {
						fragment.countDownTimer.cancel();
					}
					fragment.countDownTimer = new ResendCountdownTimer(fragment);
					fragment.countDownTimer.start();
				
					//adjust layout
					setEnabledState(false);
					fragment.verificationCodeSection.setVisibility(View.VISIBLE);
					fragment.sendCodeButton.setVisibility(View.VISIBLE);
					fragment.sendCodeButton.setEnabled(true);
					fragment.codeSentText.setVisibility(View.VISIBLE);
					fragment.callbackButton.setVisibility(View.GONE);
					fragment.countdownText.setVisibility(View.VISIBLE);
					fragment.registerButton.setVisibility(View.GONE);
					fragment.termsLayout.setVisibility(View.GONE);
					fragment.createInfoText.setVisibility(View.GONE);
					break;
				case 3:
					// countdown over, callback offered
					fragment.cancelCountdown();
					setEnabledState(false);
					fragment.verificationCodeSection.setVisibility(View.VISIBLE);
					fragment.sendCodeButton.setVisibility(View.VISIBLE);
					fragment.sendCodeButton.setEnabled(true);
					fragment.codeSentText.setVisibility(View.GONE);
					fragment.callbackButton.setVisibility(View.VISIBLE);
					fragment.countdownText.setVisibility(View.GONE);
					fragment.registerButton.setVisibility(View.GONE);
					fragment.termsLayout.setVisibility(View.GONE);
					fragment.createInfoText.setVisibility(View.GONE);
					break;
				case 9:
					// code being sent, send button disabled
					fragment.cancelCountdown();
					setEnabledState(false);
					fragment.verificationCodeSection.setVisibility(View.VISIBLE);
					fragment.sendCodeButton.setVisibility(View.VISIBLE);
					// Unlike states 2 and 3, the send button is shown but disabled, and neither a
					// countdown nor a callback is offered.
					fragment.sendCodeButton.setEnabled(false);
					fragment.codeSentText.setVisibility(View.GONE);
					fragment.callbackButton.setVisibility(View.GONE);
					fragment.countdownText.setVisibility(View.GONE);
					fragment.registerButton.setVisibility(View.GONE);
					fragment.termsLayout.setVisibility(View.GONE);
					fragment.createInfoText.setVisibility(View.GONE);
					break;
				case 1:
					// phone number entry
					setEnabledState(true);
					fragment.fillPhoneField();
					fragment.registerButton.setVisibility(View.VISIBLE);
					fragment.verificationCodeSection.setVisibility(View.GONE);
					fragment.sendCodeButton.setVisibility(View.GONE);
					fragment.codeSentText.setVisibility(View.GONE);
					fragment.callbackButton.setVisibility(View.GONE);
					fragment.countdownText.setVisibility(View.GONE);
					fragment.termsLayout.setVisibility(View.GONE);
					fragment.createInfoText.setVisibility(View.GONE);
					//adjust country code link
					fragment.countryCodeText.setVisibility(View.VISIBLE);
					break;
	
				case 10:
					// initial state, everything hidden
					setEnabledState(true);
					fragment.countrySpinnerFrame.setVisibility(View.GONE);
					fragment.countryCodeText.setVisibility(View.GONE);
					fragment.registerButton.setVisibility(View.GONE);
					fragment.verificationCodeSection.setVisibility(View.GONE);
					fragment.sendCodeButton.setVisibility(View.GONE);
					fragment.codeSentText.setVisibility(View.GONE);
					fragment.callbackButton.setVisibility(View.GONE);
					fragment.countdownText.setVisibility(View.GONE);
					fragment.termsLayout.setVisibility(View.GONE);
					fragment.createInfoText.setVisibility(View.GONE);
					fragment.countryCodeText.setVisibility(View.GONE);
					// background
					RegistrationViewState.setFieldBackground(fragment.phoneNumberField, false);
					break;
			}
		}
	}

	/**
	 * True shows both frames, uses the pink field backgrounds, enables the spinner and uses the
	 * normal number colour. False hides the frames, uses the holo light backgrounds, disables the
	 * spinner and greys the number. The colours come from fragment.activity's resources, so that
	 * field must be set.
	 */
	private void setEnabledState(boolean state) {
		int visibility;
		if(state) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
		
		fragment.phoneNumberFrame.setVisibility(visibility);
		fragment.countrySpinnerFrame.setVisibility(visibility);
		RegistrationViewState.setFieldBackground(fragment.phoneNumberField, state);
		RegistrationViewState.setFieldBackground(fragment.countryCodeText, state);
		
		if(state) {
			fragment.countrySpinner.setEnabled(state);
			fragment.phoneNumberField.setTextColor(fragment.activity.getResources().getColor(R.color.registration_number));
		} else {
			fragment.countrySpinner.setEnabled(state);
			fragment.phoneNumberField.setTextColor(fragment.activity.getResources().getColor(R.color.registration_number_disabled));
		}
	}
	
	private static void setFieldBackground(TextView field, boolean isEnabled) {
		if(isEnabled) {
			field.setBackgroundResource(R.drawable.textfield_default_pink);
		} else {
			field.setBackgroundResource(R.drawable.textfield_default_holo_light);
		}
	}
}
