/*
 * Scrolls a DragSortListView step by step while a dragged item is held near an edge. start posts
 * this runnable, and each run moves the list by speed times the milliseconds since the previous
 * run, then posts itself again. stop removes the pending post, and a run ends the loop on its own
 * once the list's end is already showing.
 */
package unique.packagename.widget.draglist;

import android.os.SystemClock;
import android.view.View;

final class AutoScrollRunnable implements Runnable {

	boolean running;
	int direction;
	final DragSortListView listView;
	private long lastTime;
	private int scrollOffset;
	private long currentTime;
	private long startUptime;
	private float speed;
	private float elapsed;
	private boolean cancelled;

	public AutoScrollRunnable(final DragSortListView sortListView) {
		listView = sortListView;
		running = false;
	}

	/**
	 * Ignored while already running, so repeated calls keep the first direction and start time.
	 */
	public final void start(final int scrollDirection) {

		if (!running) {
			cancelled = false;
			running = true;
			startUptime = SystemClock.uptimeMillis();
			lastTime = startUptime;
			direction = scrollDirection;

			listView.post(this);
		}
	}

	public final void stop() {
		listView.removeCallbacks(this);
		running = false;
	}

	public final void run() {
		if (cancelled) {
			running = false;
			return;
		}

		int newFirstPos;
		final int firstPos1 = listView.getFirstVisiblePosition();
		final int lastPos1 = listView.getLastVisiblePosition();
		final int numItems = listView.getCount();
		final int paddingTop = listView.getPaddingTop();
		final int listHeight = listView.getHeight() - paddingTop -
				listView.getPaddingBottom();
		// minY is the float view's bottom edge, or the touch point if higher; maxY is its top
		// edge, or the touch point if lower.
		final int minY = Math.min(listView.touchY, listView.floatViewMid + listView.floatViewHeightHalf);
		final int maxY = Math.max(listView.touchY, listView.floatViewMid - listView.floatViewHeightHalf);
		// direction 0 scrolls toward the top of the list
		if (direction == 0) {
			final View firstView = listView.getChildAt(0);
			// With no children, or with the first item already flush with the top padding, the
			// loop ends without posting again.
			if (firstView == null) {
				running = false;
				return;
			} else if (firstPos1 == 0 && firstView.getTop() == paddingTop) {
				running = false;
				return;
			}
			speed = listView.scrollProfile.getSpeed((listView.upScrollStartY - maxY) / listView.upScrollHeight);
		} else {
			final View lastView = listView.getChildAt(lastPos1 - firstPos1);
			if (lastView == null) {
				running = false;
				return;
			} else if (lastPos1 == numItems - 1 &&
					lastView.getBottom() <= listHeight + paddingTop) {
				running = false;
				return;
			}
			speed = -listView.scrollProfile.getSpeed((minY - listView.downScrollStartY) / listView.downScrollHeight);
		}
		currentTime = SystemClock.uptimeMillis();
		elapsed = (float) (currentTime - lastTime);
		// Example: a speed of 0.5 and 16 ms since the last run give an offset of 8; the result is
		// then clamped to one list height in either direction.
		scrollOffset = Math.round(speed * elapsed);
		// A positive offset moves content down, so the first visible view is the anchor; a
		// negative offset anchors the last visible view.
		if (scrollOffset >= 0) {
			scrollOffset = Math.min(listHeight, scrollOffset);
			newFirstPos = firstPos1;

		} else {
			scrollOffset = Math.max(-listHeight, scrollOffset);
			newFirstPos = lastPos1;
		}
		final View adjustView = listView.getChildAt(newFirstPos -
				firstPos1);
		int oldTop = adjustView.getTop();
		int newTop = oldTop + scrollOffset;
		// At the top of the list, the first view's top may not move below the top padding.
		if (firstPos1 == 0) {

			if (newFirstPos == firstPos1) {
				if (newTop > paddingTop) {
					newTop = paddingTop;
				}
			}
		}
		listView.blockLayoutRequests = true;
		listView.setSelectionFromTop(newFirstPos, newTop - paddingTop);

		listView.layoutChildren();
		listView.invalidate();
		listView.blockLayoutRequests = false;
		listView.scrolled(newFirstPos, adjustView);
		lastTime = currentTime;
		listView.post(this);
	}
}
