/*
 * Dialpad variant that supplies the calling dialpad layout, but returns layout id 0 when
 * isInEditMode() is true, as in a layout preview.
 */
package unique.packagename.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;

import betlic.fortis.yungo.R;

public class DialpadCalling extends Dialpad {
	
	public DialpadCalling(Context context) {
		super(context);
	}
	
	public DialpadCalling(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected int getLayoutId() {
		return isInEditMode() ? 0 : R.layout.calling_dialpad;
	}
}
