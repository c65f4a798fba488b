/*
 * Button that edits a TextView it is given through setTextView, appending text or removing the
 * final character, which subclasses use for dialpad entry. The text view must be set before
 * appendText or deleteLastCharacter is called, and it is released on detach.
 */
package unique.packagename.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unique.packagename.widget.Button;

public class TextViewButton extends Button {

	TextView textView;

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public TextView getTextView() {
		return this.textView;
	}

	public final void appendText(String text) {
		this.textView.append(text);
	}

	public final void deleteLastCharacter() {
		String oldText = this.textView.getText().toString();
		String newText;
		// Empty text is left alone; when only one character remains, the view is set to null
		// instead of an empty string.
		if (oldText.length() != 0) {
			newText = oldText.substring(0, oldText.length() - 1);
			if (newText.length() <= 0) {
				this.textView.setText(null);
			} else {
				this.textView.setText(newText);
			}
		}
	}

	public TextViewButton(Context context) {
        super(context);
    }

    public TextViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the view reference so a detached button does not hold on to it.
        textView = null;
    }
}
