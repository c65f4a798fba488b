/*
 * Callback the mute dialog's OK and Cancel handlers call, passing the clicked button's which
 * value.
 */
package unique.packagename.widget;

public interface MuteOptionListener {
    void onOptionSelected(int chosenOptionIndex);
}
