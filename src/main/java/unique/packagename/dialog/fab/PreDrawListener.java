package unique.packagename.dialog.fab;

import android.view.ViewTreeObserver;

/**
 * OnPreDrawListener listener for {@link FabMenu#fabContainer} that calculates offsets for all items.
 * TODO: add fade in/out animations
 */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	final FabMenu menu;

	public PreDrawListener(FabMenu owner) {
		this.menu = owner;
	}

	@Override
	public final boolean onPreDraw() {

		// Removed on the first call, so offsets are computed once after layout and not on every
		// frame.
		menu.fabContainer.getViewTreeObserver().removeOnPreDrawListener(this);
		for (FabItem fab : menu.items) {
			// Difference between the two centers. For example, a layout at y 900 with height 100
			// and a target at y 600 with height 60 give 950 - 630 = 320.
			float offsetToMainFab = (menu.fabLayout.getY() + menu.fabLayout.getHeight() / 2) - (fab.clickTarget.getY() + fab.clickTarget.getHeight() / 2);
			fab.offset = offsetToMainFab;
			fab.primaryView.setTranslationY(offsetToMainFab);
			fab.secondaryView.setTranslationY(offsetToMainFab);
		}

		// Returning true lets the pending frame draw.
		return true;
	}

}
