/*
 * Callback that the host activity implements to receive the newly set phone number.
 */
package unique.packagename.registration.number;

public interface OnChangeNumberResult {

	public abstract void onNumberChanged(String newNumber);

}
