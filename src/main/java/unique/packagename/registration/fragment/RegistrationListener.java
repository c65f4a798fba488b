package unique.packagename.registration.fragment;

/**
 * Implemented by the hosts of the registration fragments. A fragment reports the registration type
 * the user started on: 1 for number, 2 for id.
 */
public interface RegistrationListener {
	void onStep(int step);
}
