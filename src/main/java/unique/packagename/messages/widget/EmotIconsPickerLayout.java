package unique.packagename.messages.widget;

import android.widget.RelativeLayout;

import betlic.fortis.yungo.R;

/**
 *  Wrapper for emoticon picker 
 */
public final class EmotIconsPickerLayout extends RelativeLayout {	
	private EmotIconPickedListener listener;
	
	public final void setEmotIconPickedListener(EmotIconPickedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Layout resource this wrapper's content comes from.
	 */
	protected final int getContentLayoutId() { return R.layout.messages_emot_icons_picker; }
	
	protected EmotIconsPickerLayout() {
		super(null);
	}
}
