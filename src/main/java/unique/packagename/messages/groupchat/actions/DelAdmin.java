/*
 * Reuses DelMember's payload (group id, display name, member list) but sends it under the action
 * "delAdmin".
 */
package unique.packagename.messages.groupchat.actions;

import java.util.List;

public final class DelAdmin extends DelMember{
    public DelAdmin(String groupId, List<String> members) {
        super(groupId, members);
    }

    @Override
    public final String getAction() {
        return "delAdmin";
    }


}
