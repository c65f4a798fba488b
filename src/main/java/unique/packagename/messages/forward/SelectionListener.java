/*
 * Callback run when picked items change; the forward activity implements it.
 */
package unique.packagename.messages.forward;

public interface SelectionListener {
    void onSelectionChanged();
}
