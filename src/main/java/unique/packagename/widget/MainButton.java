/*
 * A Button that uses the Solomon Sans Book font from assets. The font is loaded once into a static
 * field shared by every instance, and the style of any current typeface is kept. The font is
 * skipped in edit mode.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import unique.packagename.VippieApplication;

public class MainButton extends Button {

    /**
     * Created on the first construction outside edit mode and then reused by every MainButton.
     */
    private static Typeface typeface;
	
	public MainButton(Context context) {
		super(context);
		if (!isInEditMode()) {
            applyCustomFont();
		}
	}

	public MainButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
            applyCustomFont();
		}
	}
	
	public MainButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
            applyCustomFont();
		}
	}

    private void applyCustomFont() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(VippieApplication.getAssetManager(), "fonts/Solomon_Sans_Book.ttf");
        }

        // Carrying over the current style keeps, for example, a bold button bold in the new font.
        if (getTypeface() != null) {
            setTypeface(typeface, getTypeface().getStyle());
        } else {
            setTypeface(typeface);
        }
    }

}
