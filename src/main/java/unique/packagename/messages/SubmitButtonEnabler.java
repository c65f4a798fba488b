package unique.packagename.messages;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Enables the button only while none of the watched {@code EditText} fields is blank.
 */
public final class SubmitButtonEnabler {
    /**
     * Copy-on-write, so the set may change while updateButtonState iterates over it.
     */
    final Set<EditText> editTexts = new CopyOnWriteArraySet<>();
    final TextWatcher watcher = new EnablerTextWatcher(this);
    private View button;

    public SubmitButtonEnabler(View button) {
        this.button = button;
    }

    /**
     * Watches one more field and applies the current state at once.
     */
    public final void registerEditText(EditText editText) {
        editTexts.add(editText);
        editText.addTextChangedListener(watcher);
        updateButtonState();
    }

    /**
     * Whitespace-only text counts as blank, and the check stops at the first blank field. With no
     * fields in the set, the button is enabled.
     */
    final void updateButtonState(){
        boolean buttonState = true;

        for (EditText editText : editTexts) {
            if (editText.getText().toString().trim().equals("")) {
                buttonState = false;
                break;
            }
        }

        if (buttonState) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }
}
