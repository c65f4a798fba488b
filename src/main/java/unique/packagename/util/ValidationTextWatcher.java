package unique.packagename.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Checks a field after every change: gives it getTextColor() and calls onValid or onInvalid as
 * isValid decides. isValid may leave the text to show in errorMessage.
 */
public abstract class ValidationTextWatcher implements TextWatcher {
    protected final Context context;
    protected String errorMessage;

    public ValidationTextWatcher(Context context) {
        this.context = context;
    }

    protected abstract int getTextColor();

    public abstract boolean isValid(String text);

    public abstract EditText getEditText();

    public abstract void onValid();

    public abstract void onInvalid();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        getEditText().setTextColor(getTextColor());
        if (isValid(s.toString())) {
            onValid();
        } else {
            onInvalid();
        }
    }
}
