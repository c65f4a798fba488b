package unique.packagename.calling;

import android.view.View;

import unique.packagename.dialer.widget.ScreenLock;

/**
 * Holds the lock-screen answer panel shown for an incoming call while the keyguard is locked,
 * assigned in CallFragment.onCreateView.
 */
final class ScreenLockViews {
    public View operationsPanel;
    public ScreenLock screenLock;

    final CallFragment owner;

    ScreenLockViews(CallFragment owner) {
        this.owner = owner;
    }
}
