package unique.packagename.registration.fragment;

/**
 * This interface declares no methods.
 */
public interface IOnLoginBtnListener {
}
