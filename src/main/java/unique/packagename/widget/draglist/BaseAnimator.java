package unique.packagename.widget.draglist;

import android.os.SystemClock;

/**
 * A frame-by-frame animation of a DragSortListView: start(), then animate(fraction) on every
 * frame with the fraction of the duration gone (0 to 1), then end().
 */
abstract class BaseAnimator implements Runnable {
    final DragSortListView sortListView;
    final int duration;
    /** When the animation (re)started; animate() may move it on to measure each frame. */
    long startTime;
    private boolean canceled;

    BaseAnimator(DragSortListView sortListView, int duration) {
        this.sortListView = sortListView;
        this.duration = duration;
    }

    void start() {
    }

    void animate(float fraction) {
    }

    void end() {
    }

    final void begin() {
        startTime = SystemClock.uptimeMillis();
        canceled = false;
        start();
        sortListView.post(this);
    }

    final void cancel() {
        canceled = true;
    }

    @Override
    public final void run() {
        if (canceled) {
            return;
        }
        float fraction = duration <= 0 ? 1f : (SystemClock.uptimeMillis() - startTime) / (float) duration;
        if (fraction >= 1f) {
            animate(1f);
            end();
        } else {
            animate(fraction);
            sortListView.post(this);
        }
    }
}
