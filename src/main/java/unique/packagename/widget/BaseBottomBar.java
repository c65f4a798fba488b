package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A bar of Buttons (a dial pad, a call bar) built from getLayoutId(). A click on one of the
 * getButtonsIds() buttons plays its feedback and presses it; a long press asks the button whether
 * it toggles (e.g. "0" gives "+", backspace clears all).
 */
public abstract class BaseBottomBar extends LinearLayout {

	private final SparseArray<Button> buttons = new SparseArray<Button>();

	public BaseBottomBar(Context context) {
		super(context);
		refresh();
	}

	public BaseBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		refresh();
	}

	protected abstract int getLayoutId();

	/** The ids of the buttons to handle; null for none. */
	protected abstract int[] getButtonsIds();

	/**
	 * Builds the bar again from getLayoutId() and getButtonsIds().
	 */
	public void refresh() {
		removeAllViews();
		buttons.clear();
		inflate(getContext(), getLayoutId(), this);
		int[] ids = getButtonsIds();
		if (ids == null) {
			return;
		}
		for (int id : ids) {
			View view = findViewById(id);
			if (view instanceof Button) {
				final Button button = (Button) view;
				buttons.put(id, button);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onButtonClicked(button);
					}
				});
				button.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return onButtonLongPressed(button);
					}
				});
			}
		}
	}

	/** The handled button with this id, or null. */
	protected Button findButton(int id) {
		return buttons.get(id);
	}

	protected void onButtonClicked(Button button) {
		button.playFeedback();
		triggerButtonPress(button);
	}

	protected boolean onButtonLongPressed(Button button) {
		return button.isToggleable();
	}

	protected void triggerButtonPress(Button button) {
		button.onPress();
	}
}
