package unique.packagename.messages;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * This watcher has one very specific purpose, and that is to update related button state for all
 * related {@code EditText} objects
 */
final class EnablerTextWatcher implements TextWatcher {
    /**
     * One instance serves every watched field, since it keeps no per-field state.
     */
    final SubmitButtonEnabler enabler;
    
    EnablerTextWatcher(SubmitButtonEnabler enabler) {
        this.enabler = enabler;
    }
    	@Override
    	public final void afterTextChanged(Editable s) {
    	}

    	@Override
    	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	}

    	/**
    	 * Every edit in any field re-checks all fields, not just the one that changed.
    	 */
    	@Override
    	public final void onTextChanged(CharSequence s, int start, int before, int count) {
        enabler.updateButtonState();
    	}
}
