package unique.packagename.dialer;

final class DialerFragment$4 implements Runnable {


    final DialerFragment fragment;

    DialerFragment$4(DialerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
    }
}
