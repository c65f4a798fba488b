package unique.packagename;

/**
 * The name some fragments extend for VippieFragment: screen tracking, title handling and the TitleProvider
 * contract.
 */
public abstract class BaseFragment extends VippieFragment {
}
