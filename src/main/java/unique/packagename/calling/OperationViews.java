/*
 * Holds the in-call control widgets and both operations panels. CallFragment fills these public
 * fields in onCreateView and updates them as call and video state change.
 */
package unique.packagename.calling;

import android.view.View;
import android.widget.ImageView;

final class OperationViews {
    public View operationsPanel;
    public View operationsPanelTwo;
    public ImageView speakerButton;
    public ImageView holdButton;
    public ImageView micButton;
    public ImageView videoButton;
    public ImageView changeCameraButton;
    public ImageView fullScreenButton;

    final CallFragment owner;

    OperationViews(CallFragment owner) {
        this.owner = owner;
    }
}
