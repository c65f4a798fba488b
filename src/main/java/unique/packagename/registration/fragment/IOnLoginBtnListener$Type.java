package unique.packagename.registration.fragment;

/**
 * Login variants. PROVISIONING and EMAIL are the only values.
 */
public enum IOnLoginBtnListener$Type {
		 PROVISIONING,
		 EMAIL
	}
