/*
 * Shows a group chat's avatar and title: after the inherited avatar step, it shows a stored avatar
 * file if one exists and labels the row from the thread name.
 */
package unique.packagename.events.entry;

import android.text.TextUtils;

import betlic.fortis.yungo.R;

import java.io.File;

import unique.packagename.util.StorageUtils;

public final class GroupChatEntry extends DataUsageEntry {
	
	public GroupChatEntry(final int type) {
		super(type);
	}
	
	@Override
    protected final void loadAvatar(final EntryHolder holder) {
    	super.loadAvatar(holder);
    	// The path is the hidden avatars folder, then the event number, then .jpg.
    	final String avatarPath = StorageUtils.getHiddenPath("avatars/") + holder.eventData.number + ".jpg";
    	final String name = holder.eventData.thread.name;
    	if (new File(avatarPath).exists()) {
			holder.imageLoader.displayGroupAvatar("file:/" + avatarPath, holder.avatarView, name);
		} else {
			holder.imageLoader.displayGroupAvatar(null, holder.avatarView, name);
		}
    	
    	// The name view may be absent, and a null or empty thread name falls back to the generic
    	// group chat string.
    	if (holder.nameView != null) {
    		if (TextUtils.isEmpty(name)) {
				holder.nameView.setText(R.string.msg_threads_group_chat);
			} else {
				holder.nameView.setText(name);
			}
		}
    }

}
