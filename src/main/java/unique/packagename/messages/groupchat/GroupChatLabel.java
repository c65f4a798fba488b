/*
 * Holds a single string value supplied at construction.
 */
package unique.packagename.messages.groupchat;

public final class GroupChatLabel {
  private String value = "";

  public GroupChatLabel(String value) {
    this.value = value;
  }
}
