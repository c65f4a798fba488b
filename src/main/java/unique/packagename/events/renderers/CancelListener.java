/*
 * Callback run when the cancel button of a rendered event item is tapped.
 */
package unique.packagename.events.renderers;

public interface CancelListener
{

    void onCancel();

}
