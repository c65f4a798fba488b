package unique.packagename.widget;

/**
 * Tells a BottomBar which layout to show and which of its buttons to handle.
 */
public interface BottomBarEventHandler {
	int getLayoutId();

	int[] getButtonsIds();
}
