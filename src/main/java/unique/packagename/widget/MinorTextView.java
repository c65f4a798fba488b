/*
 * A TextView that swaps in the Roboto Light font from assets. The font is cached in its own static
 * field on first construction outside edit mode.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import unique.packagename.VippieApplication;

public class MinorTextView extends TextView {

    /**
     * Kept apart from MainEditText's cache, so the same font file is loaded once per class.
     */
    private static Typeface typeface;
	
	public MinorTextView(Context context) {
		super(context);
		if (!isInEditMode()) {
            applyCustomFont();
		}
	}

	public MinorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
            applyCustomFont();
		}
	}
	
	public MinorTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
            applyCustomFont();
		}
	}

    private void applyCustomFont() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(VippieApplication.getAssetManager(), "fonts/Roboto-Light.ttf");
        }

        // The current typeface's style is not passed on, so only the loaded font's own style
        // applies.
        setTypeface(typeface);
    }

}
