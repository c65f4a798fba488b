package unique.packagename.calling;

import android.view.View;

/**
 * Holds the accept, reject and keypad buttons, assigned in CallFragment.onCreateView.
 */
final class MainButtonViews {
    public View panel;
    public View rejectCallContainer;
    public View acceptCallContainer;
    public View acceptVideoContainer;
    public View acceptCallButton;
    public View acceptVideoButton;
    public View endCallButton;
    public View spacer;
    public View keypadButton;

    final CallFragment owner;

    MainButtonViews(CallFragment owner) {
        this.owner = owner;
    }
}
