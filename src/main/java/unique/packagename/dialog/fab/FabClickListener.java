/*
 * Toggles the FAB menu on each main-FAB click: it flips FabMenu.expanded, swaps the main icon and
 * tint, and plays every item's slide and fade animators together. The animators use the offsets
 * PreDrawListener stored in each item. The expanded flag is shared with the end listener, so a
 * collapse that ends after a new expand leaves the items visible.
 */
package unique.packagename.dialog.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.res.ColorStateList;
import android.view.View;

import java.util.ArrayList;

/**
 * Listener that it assigned to the main FAB.
 * It shows/hides secondary fabs by sliding and fading, using the offsets calculated by {@link PreDrawListener}.
 */
public final class FabClickListener implements View.OnClickListener {

	final FabMenu menu;

	public FabClickListener(FabMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(View view) {
		// Short alpha dip from 1 to 0.8 on the main FAB as click feedback.
		view.startAnimation(menu.clickAnimation);
		menu.expanded = !menu.expanded;
		if (menu.expanded) {  // show all items
			menu.mainFab.setImageResource(menu.activeIcon);
			menu.mainFab.setBackgroundTintList(ColorStateList.valueOf(menu.parentView.getResources().getColor(menu.activeTint)));
			AnimatorSet animatorSet = new AnimatorSet();
			ArrayList<Animator> animatorList = new ArrayList<>();
			for (final FabItem item : menu.items) {  // show all text fields and buttons
				// Click targets become visible before the animation starts, so the items can be
				// seen while they slide from their offset back to translation 0.
				item.clickTarget.setVisibility(View.VISIBLE);
				animatorList.add(menu.slideIn(item.primaryView, item.offset));  // TODO add null test
				animatorList.add(menu.slideIn(item.secondaryView, item.offset));
				animatorList.add(menu.fadeIn(item.primaryView));
				animatorList.add(menu.fadeIn(item.secondaryView));
			}
			animatorSet.playTogether(animatorList);
			animatorSet.start();
			menu.startIconAnimation();
		} else {  // hide all items
			menu.mainFab.setImageResource(menu.idleIcon);
			menu.mainFab.setBackgroundTintList(ColorStateList.valueOf(menu.parentView.getResources().getColor(menu.idleTint)));
			AnimatorSet animatorSet = new AnimatorSet();
			ArrayList<Animator> animatorList = new ArrayList<>();
			for (FabItem item : menu.items) {
				animatorList.add(menu.slideOut(item.primaryView, item.offset));  // TODO add null test
				animatorList.add(menu.slideOut(item.secondaryView, item.offset));
				animatorList.add(menu.fadeOut(item.primaryView));
				animatorList.add(menu.fadeOut(item.secondaryView));
			}
			// Click targets are hidden only when the collapse ends, so the items stay visible
			// while they fade. The expanded check skips hiding if the menu was opened again in the
			// meantime.
			animatorSet.addListener(new Animator.AnimatorListener() {

				@Override
				public final void onAnimationStart(Animator animation) {

				}

				@Override
				public final void onAnimationEnd(Animator animation) {
					if (menu.expanded) {
						return;
					}
					for (FabItem item : menu.items) {
						item.clickTarget.setVisibility(View.GONE);
					}
				}

				@Override
				public final void onAnimationCancel(Animator animation) {

				}

				@Override
				public final void onAnimationRepeat(Animator animation) {

				}

			});
			animatorSet.playTogether(animatorList);
			animatorSet.start();
			menu.startIconAnimation();
		}
	}

}
