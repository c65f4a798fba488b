package unique.packagename.messages.groupchat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide mute state of group chat video rooms (th_data6). GroupChatThreadData.setMuted adds a
 * room to mutedThreads when it is muted and removes it when unmuted.
 */
public final class GroupChatMuteManager {

	private static final GroupChatMuteManager instance = new GroupChatMuteManager();

	public final Set<String> mutedThreads = Collections.synchronizedSet(new HashSet<String>());

	private GroupChatMuteManager() {
	}

	public static GroupChatMuteManager getInstance() {
		return instance;
	}

	public boolean isMuted(String roomId) {
		return mutedThreads.contains(roomId);
	}
}
