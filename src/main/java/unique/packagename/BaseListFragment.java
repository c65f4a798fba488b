package unique.packagename;

/**
 * The name some fragments extend for VippieListFragment: screen tracking, title handling and the TitleProvider
 * contract.
 */
public abstract class BaseListFragment extends VippieListFragment {
}
