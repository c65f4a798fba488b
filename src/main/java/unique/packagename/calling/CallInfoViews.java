package unique.packagename.calling;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one call's info panel (the active call or the second call). CallFragment.
 * onCreateView assigns them; the buttons are used only by the second call's panel.
 */
final class CallInfoViews {
    public View panel;
    public ImageView avatar;
    public TextView uri;
    public Chronometer time;
    public ImageView switchButton;
    public ImageView audioButton;
    public ImageView videoButton;
    public ImageView endButton;

    final CallFragment owner;

    CallInfoViews(CallFragment owner) {
        this.owner = owner;
    }
}
