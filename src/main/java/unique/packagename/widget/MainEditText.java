/*
 * An EditText that swaps in the Roboto Light font from assets. The font is cached in a static
 * field on first construction outside edit mode.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import unique.packagename.VippieApplication;

public class MainEditText extends EditText {

    /**
     * Shared by every MainEditText; it is a separate Typeface object from MinorTextView's, even
     * though both load the same file.
     */
    private static Typeface typeface;

	public MainEditText(Context context) {
		super(context);
		if (!isInEditMode()) {
            applyCustomFont();
		}
	}

	public MainEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
            applyCustomFont();
		}
	}
	
	public MainEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
            applyCustomFont();
		}
	}

    private void applyCustomFont() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(VippieApplication.getAssetManager(), "fonts/Roboto-Light.ttf");
        }

        // Unlike MainTextView.setCustomFont, the current typeface's style is not passed on.
        setTypeface(typeface);
    }
}
