/*
 * MultiTapButton subclass that adds only the three standard view constructors, so it can be
 * declared in layouts and keeps all multi-tap cycling behavior unchanged.
 */
package unique.packagename.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;

public class DialpadButtonVippie extends MultiTapButton {
    public DialpadButtonVippie (Context context) {
        super(context);
    }

    public DialpadButtonVippie (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialpadButtonVippie (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
