package unique.packagename.input;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * Shows the soft keyboard for the view when run, e.g. posted a moment after the view asked
     * for focus.
     */
    public static final class ShowKeyboardRunnable implements Runnable {
        private final View view;

        public ShowKeyboardRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
