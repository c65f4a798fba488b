/*
 * Animates removal of the dragged item in a DragSortListView. start records the two expanded gap
 * positions and the source position, then either sets up a horizontal fling or destroys the float
 * view. animate first moves the float view sideways until it is a full list width off centre, then
 * shrinks both gap views toward their base heights, and end hands over to finishRemove.
 */
package unique.packagename.widget.draglist;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

final class RemoveAnimator extends BaseAnimator {

	private int fromPosition;
	private int toPosition;
	private int dropPosition;
	private float velocity;
	private float topHeightRange;
	private float bottomHeightRange;
	final DragSortListView listView;
	private int topBaseHeight;
	private int bottomBaseHeight;

	public RemoveAnimator(final DragSortListView sortListView,
						  final int removePosition) {
		super(sortListView, removePosition);
		topBaseHeight = -1;
		bottomBaseHeight = -1;
		listView = sortListView;
	}

	@Override
	public final void start() {
		topBaseHeight = -1;
		bottomBaseHeight = -1;
		fromPosition = listView.firstExpandedPos;
		toPosition = listView.secondExpandedPos;
		dropPosition = listView.srcPos;
		listView.dragState = 1;
		velocity = (float) listView.floatLoc.x;
		if (listView.flingOnRemove) {
			// Example with a 500 px wide list: a zero removeVelocityX becomes ±1000, signed by the
			// float view's side, while a nonzero value below 2000 in size is raised to ±2000 and
			// keeps its sign.
			float maxVelocity = (float) listView.getWidth() * 2.0F;
			if (listView.removeVelocityX == 0.0F) {
				listView.removeVelocityX = velocity >= 0.0F ? maxVelocity : -maxVelocity;
			} else {
				maxVelocity *= 2.0F;
				if (listView.removeVelocityX < 0.0F && listView.removeVelocityX > -maxVelocity) {
					listView.removeVelocityX = -maxVelocity;
				} else if (listView.removeVelocityX > 0.0F && listView.removeVelocityX < maxVelocity) {
					listView.removeVelocityX = maxVelocity;
				}
			}
		} else {
			listView.destroyFloatView();
		}
	}

	@Override
	public final void animate(final float delta) {
		float f = 1.0F - delta;
		final int firstVisiblePosition = listView.getFirstVisiblePosition();
		View targetView = listView.getChildAt(fromPosition -
				firstVisiblePosition);
		View targetView2;
		if (listView.flingOnRemove) {

			// Seconds since startTime; startTime is reset after each fling step, so this is the
			// time per frame.
			final float dt = (float) (SystemClock.uptimeMillis() -
					startTime) / 1000.0F;
			if (dt == 0.0F) {
				return;
			}
			float dy = listView.removeVelocityX * dt;
			final int viewWidth = listView.getWidth();
			// Speed grows in its own direction by one list width per second, every second.
			listView.removeVelocityX += (listView.removeVelocityX > 0.0F ? 1 : -1) * dt * viewWidth;
			velocity += dy;
			listView.floatLoc.x = (int) velocity;
			if (velocity < (float) viewWidth && velocity > (float) (-viewWidth)) {
				startTime = SystemClock.uptimeMillis();
				listView.updateFloatView();
				return;
			}
		}
		if (targetView != null) {
			// -1 marks that the base height and shrink range are not yet captured; they are taken
			// once, from the first frame's view.
			if (topBaseHeight == -1) {
				topBaseHeight = listView.baseHeight(fromPosition,
						targetView);
				topHeightRange = (float) (targetView.getHeight() - topBaseHeight);
			}
			// Example: a height of 120 over a base of 60 gives a range of 60; at delta 0.5 the
			// view is 90 tall, and at delta 1 the 1 px floor leaves it at 61.
			int height = Math.max((int) (f * topHeightRange), 1);
			ViewGroup.LayoutParams tvGroupLP = targetView.getLayoutParams();
			tvGroupLP.height = height + topBaseHeight;
			targetView.setLayoutParams(tvGroupLP);
		}
		// Skipped when both gaps are the same view, so that view is not shrunk twice.
		if (toPosition != fromPosition) {
			targetView2 = listView.getChildAt(toPosition -
					firstVisiblePosition);
			if (targetView2 != null) {
				if (bottomBaseHeight == -1) {
					bottomBaseHeight = listView.baseHeight(
							toPosition, targetView2);
					bottomHeightRange  = (float) (targetView2.getHeight() -
							bottomBaseHeight);
				}
				int height = Math.max((int) (f * bottomHeightRange),
						1);
				ViewGroup.LayoutParams tvGroupLP = targetView2.getLayoutParams();
				tvGroupLP.height = height + bottomBaseHeight;
				targetView2.setLayoutParams(tvGroupLP);

			}
		}

	}

	@Override
	public final void end() {
		listView.finishRemove();
	}
}
