/*
 * Adds to the base holder the thread row's archived label, preview body, unread badge, optional
 * play icon and that icon's running animation, which loadAvatar keeps so it can cancel it later.
 */
package unique.packagename.events.entry;

import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import unique.packagename.events.entry.callbacks.Releasable;

public final class GroupChatThreadHolder extends EntryHolder {

    public TextView archived;

    public TextView body;

    public TextView number;
    
    public ImageView playIcon;

    public Animation animation;
    
    public GroupChatThreadHolder(Releasable releasable) {
        super(releasable);
    }
	
}
