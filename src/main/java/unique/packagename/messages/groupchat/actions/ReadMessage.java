/*
 * Reuses ConfMessage's payload and its check that only "200" means success, under the action
 * "readMessage".
 */
package unique.packagename.messages.groupchat.actions;

public final class ReadMessage extends ConfMessage {
    public ReadMessage(String groupId, String messageId) {
       super(groupId, messageId);
    }

    @Override
    public final String getAction() {
        return "readMessage";
    }

}
