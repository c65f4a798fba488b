/*
 * A TextView that uses the Roboto Regular font from assets and keeps the style of its current
 * typeface. The static setCustomFont applies the same font and style rule to any TextView.
 * getCustomTypeface lazily creates and returns the one shared Typeface, so other code can use it
 * without this class.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import unique.packagename.VippieApplication;

/**
 * Customized {@link TextView}
 */
public class MainTextView extends TextView {
	
    /**
     * Filled on the first getCustomTypeface call and reused after that.
     */
    private static Typeface typeface;

	public MainTextView(Context context) {
		super(context);
		if (!isInEditMode()) {
            setCustomFont(this);
		}
	}

	public MainTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
            setCustomFont(this);
		}
	}
	
	public MainTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
            setCustomFont(this);
		}
	}

    public static void setCustomFont(TextView textView) {
        Typeface typeface = getCustomTypeface();
        // Passing the existing style keeps bold or italic text set from XML, e.g. textStyle bold
        // stays bold.
        if (textView.getTypeface() != null) {
            textView.setTypeface(typeface, textView.getTypeface().getStyle());
        } else {
            textView.setTypeface(typeface);
        }
    }

    /**
     * The first call needs VippieApplication's asset manager to be available.
     */
    public static Typeface getCustomTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(VippieApplication.getAssetManager(), "fonts/Roboto-Regular.ttf");
        }

        return typeface;
    }
}
