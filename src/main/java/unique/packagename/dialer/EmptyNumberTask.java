/*
 * Runnable bound to a DialerFragment; running it has no effect.
 */
package unique.packagename.dialer;

final class EmptyNumberTask implements Runnable {


    final DialerFragment fragment;

    EmptyNumberTask(DialerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
    }
}
