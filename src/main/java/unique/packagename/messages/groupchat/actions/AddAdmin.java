/*
 * Reuses DelMember's payload (group id, display name, member list) but sends it under the action
 * "addAdmin".
 */
package unique.packagename.messages.groupchat.actions;

import java.util.List;

public final class AddAdmin extends DelMember {
    public AddAdmin(String groupId, List<String> members) {
        super(groupId, members);
    }

    @Override
    public final String getAction() {
        return "addAdmin";
    }


}
