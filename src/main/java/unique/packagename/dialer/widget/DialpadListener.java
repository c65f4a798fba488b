/*
 * Callback contract for dialpad input: clearing, setting or appending digits with a source code, a
 * rate-linked press listener, and short or long presses.
 */
package unique.packagename.dialer.widget;

import unique.packagename.features.rate.RateInfo;

public interface DialpadListener {
	public void clear();
	public void setDigit (int digit);
	public void appendDigit(String digit, int source);
	public void setPressListener(RateInfo call);
	public void press();
	public void longPress();
}
