/*
 * CheckedTextView that switches to a Roboto Regular typeface, loaded once from the app assets and
 * cached in a static field. It keeps the view's current style, such as bold.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import unique.packagename.VippieApplication;

/**
 * @class CheckedTextView 
 * Provides application specific font for default CheckedTextViews
 */
public class CheckedTextView extends android.widget.CheckedTextView {

	private static Typeface customTypeface;

	public CheckedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Skipped in edit mode, so layout previews do not load the font asset.
		if (!isInEditMode()) {
			setCustomFont(this);
		}
	}

	public CheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			setCustomFont(this);
		}
	}

	public CheckedTextView(Context context) {
		super(context);
		if (!isInEditMode()) {
			setCustomFont(this);
		}
	}

	public static void setCustomFont(TextView textView) {
		// Called only to fill the cache before customTypeface is read below.
		getCustomTypeface();
		if (textView.getTypeface() != null) {
			// The old typeface's style carries over, so a bold view stays bold in the new family.
			textView.setTypeface(customTypeface, textView.getTypeface().getStyle());
		} else {
			textView.setTypeface(customTypeface);
		}
	}

	public static Typeface getCustomTypeface() {
		// Loaded on first use and then reused by every instance and every caller of setCustomFont.
		if (customTypeface == null) {
			customTypeface = Typeface.createFromAsset(VippieApplication.getAssetManager(), "fonts/Roboto-Regular.ttf");
		}
		return customTypeface;
	}
}
