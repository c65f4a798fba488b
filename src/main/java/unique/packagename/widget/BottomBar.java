/*
 * Bottom bar whose layout and button ids come from a pluggable event handler. With no handler set,
 * it falls back to the bottom_bar layout and null button ids.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;

import betlic.fortis.yungo.R;

public class BottomBar extends BaseBottomBar {

	private BottomBarEventHandler handler;

	public BottomBar(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public BottomBar(Context c) {
		super(c);
	}

	@Override
	protected final void triggerButtonPress(Button button) {
		// Presses go straight to the button's own onPress hook.
		button.onPress();
	}

    @Override
    public final void refresh() {
        super.refresh();
    }

    @Override
	protected int getLayoutId() {
		return (handler != null) ? handler.getLayoutId() : R.layout.bottom_bar;
	}

	@Override
	protected int[] getButtonsIds() {
		return (handler != null) ? handler.getButtonsIds() : null;
	}

	public void setEventHandler(BottomBarEventHandler handler) {
        this.handler = handler;
        // Refreshing right away lets the bar use the new handler's layout and ids.
        refresh();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the handler cleared on detach, a later refresh falls back to the default layout.
        handler = null;
    }


}
