/*
 * Key that removes the last character of its attached text view on each press, calling
 * TextViewButton's deleteLastCharacter after the base press handling.
 */
package unique.packagename.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;

public class BackspaceButton extends TextViewButton {

	@Override
	public final void playFeedback() {
		super.playFeedback();
	}

	@Override
	public final void onPress() {
		super.onPress();
		deleteLastCharacter();
	}

	@Override
	public final void setPressedFlag(boolean pressed) {
		super.setPressedFlag(pressed);
	}

	@Override
	public final boolean isToggleable() {
		// Unlike a plain query, this empties the whole text view as a side effect and then always
		// reports true, whatever the base class returns.
		super.isToggleable();
		textView.setText(null);
		return true;
	}

	public BackspaceButton (Context context) {
		super(context);
	}

	public BackspaceButton (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackspaceButton (Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
