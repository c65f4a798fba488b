package com.alimuzaffar.lib.pin;

/**
 * Stand-in for PinEntryEditText's pin-entered listener (the served release needs AndroidX), under
 * the short names the app uses: a(pin) is called once the whole pin is typed.
 */
public interface a {
	void a(CharSequence pin);
}
