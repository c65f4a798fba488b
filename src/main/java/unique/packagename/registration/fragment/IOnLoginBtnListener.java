/*
 * Declares no methods, only a nested enum with two login kinds, provisioning and email.
 */
package unique.packagename.registration.fragment;

public interface IOnLoginBtnListener {

    public enum Type {
    		 PROVISIONING,
    		 EMAIL
    	}
}
