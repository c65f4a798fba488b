/*
 * Callbacks from the picker grid: an item tapped, or the background tapped.
 */
package unique.packagename.messages.picker;

public interface MessageActionPickerListener {
    void onDismiss();
    void onItemPicked(MessageActionPickerItem item);
}
