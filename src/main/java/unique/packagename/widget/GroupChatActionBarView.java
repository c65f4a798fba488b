/*
 * Group chat header. bindThread sets the avatar and the title, falling back to a fixed string when
 * the group has no name. It then rebuilds the member line held in presenceView. That line lists
 * every WAITING or JOINED member except the local user, by first name and sorted, with the local
 * "me" text added last. showSpeaker and showMemberNames switch between the speaker line, shown in
 * typingView, and that member line. Each switch tells headerView whether it was shown or hidden.
 */
package unique.packagename.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import betlic.fortis.yungo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public class GroupChatActionBarView extends BaseActionBarView {


    public GroupChatActionBarView(Context context) {
        super(context);
    }

    public GroupChatActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupChatActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public GroupChatActionBarView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    public final void bindThread(String threadId, GroupChatThreadData data) {
        loadAvatar(threadId, data);

        // With null data the title and visibility are left as they are, and updateMemberNames also
        // does nothing.
        if (data != null) {
            if (TextUtils.isEmpty(data.name)) {
                titleView.setText(R.string.push_notyfication_new_gc);
            } else {
                titleView.setText(data.name);
            }
            // The member names show unless the speaking line has their place.
            presenceView.setVisibility(typingView.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }

        updateMemberNames(data);
    }

    public final void loadAvatar(String threadId, GroupChatThreadData data) {
        // A per-thread avatar file named <threadId>.jpg under the hidden avatars folder wins when
        // it exists; otherwise a generated group avatar is drawn from the name, or from "" when
        // there is no data.
        String path = StorageUtils.getHiddenPath("avatars/") + threadId + ".jpg";
        if (new File(path).exists()) {
            AppImageLoader.getInstance().displayGroupAvatar(path, avatarView, data != null ? data.name : "");
        } else if (data != null) {
            AppImageLoader.getInstance().displayGroupAvatar(null, avatarView, data.name);
        } else {
            AppImageLoader.getInstance().displayGroupAvatar(null, avatarView, "");
        }
    }

    private void updateMemberNames(GroupChatThreadData data) {
        if (data != null) {
            List<String> memberNames = new ArrayList<>();
            String ownId = VippieApplication.getSettings().getOwnId();
            // The switch has no default, so members in any status other than WAITING or JOINED are
            // left out.
            for (GroupChatMemberData member : data.membersMap.values()) {
                switch (member.getStatus()) {
                    case WAITING:
                    case JOINED:
                        // A member whose th_pa_data1 value is missing compares as not equal and is
                        // therefore listed.
                        if (!ownId.equals(member.getData("th_pa_data1"))) { // skip own Id
                            String displayName = memberDisplayName(member);
                            if (displayName != null) {
                                memberNames.add(displayName);
                            }
                        }
                        break;
                }
            }

            // Natural String order is case-sensitive, e.g. Zoe, adam, Bob sort to Bob, Zoe, adam;
            // "me" is appended after sorting so it always comes last, and it is the only entry
            // when nobody else qualifies.
            Collections.sort(memberNames);
            memberNames.add(getContext().getString(R.string.gc_me_text));

            presenceView.setText(TextUtils.join(", ", memberNames));
        }
    }

    /**
     * Returns null, so the member is left out, when the display name is empty. If the name
     * contains a space, the part before the first space is returned.
     */
    private static String memberDisplayName(GroupChatMemberData member) {
        String avatar = member.resolveContact().getDisplayName();
        if (!TextUtils.isEmpty(avatar)) {
            // When the contact name has no space, the member's own display name is returned
            // instead of the contact's, e.g. "Anna Smith" gives "Anna".
            if (avatar.contains(" ")) {
                return avatar.split(" ")[0];
            } else {
                return member.getDisplayName();
            }
        }

        return null;
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }

    public final void showSpeaker(GroupChatThreadData data, String speakerId, String displayName) {
        // data is not read when the speaker is the local user; for any other speaker it must be
        // non-null.
        if (VippieApplication.getSettings().getOwnId().equals(speakerId)) {
            speakingView.setText(R.string.conference_speaking_you);
        } else {
            GroupChatMemberData member = data.getMember(speakerId);
            if (member != null) {
                speakingView.setText(speakingView.getContext().getString(R.string.conference_speaking, memberDisplayName(member)));
            } else {
                // A speaker who is not in this thread's members is shown with the displayName
                // passed in.
                speakingView.setText(speakingView.getContext().getString(R.string.conference_speaking, displayName));
            }
        }

        // The speaker text lives inside typingView, which takes the place of the member list.
        typingView.setVisibility(View.VISIBLE);
        presenceView.setVisibility(View.GONE);

        headerView.onShown();
    }

    public final void showMemberNames(GroupChatThreadData data) {
        typingView.setVisibility(GONE);
        presenceView.setVisibility(VISIBLE);

        headerView.onHidden();

        // The list is rebuilt from data on each switch back, so member changes made while someone
        // was speaking show up.
        updateMemberNames(data);
    }
}
