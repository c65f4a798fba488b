/*
 * Holds the chat and add-call buttons that CallFragment binds and enables by call state.
 */
package unique.packagename.calling;

import android.widget.ImageView;

final class ChatButtonViews {
    public ImageView chatButton;
    public ImageView addCallButton;

    final CallFragment owner;

    ChatButtonViews(CallFragment owner) {
        this.owner = owner;
    }
}
