/*
 * An EditText that sets one shared regular typeface, loaded from the app assets, in each
 * constructor, skipping it when shown in the layout editor.
 */
package unique.packagename.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import unique.packagename.VippieApplication;

public class RegularEditText extends EditText {

    /**
     * Loaded once and shared by all instances.
     */
    private static Typeface typeface;

    public RegularEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            applyTypeface();
        }
    }

    public RegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyTypeface();
        }
    }

    public RegularEditText(Context context) {
        super(context);
        if (!isInEditMode()) {
            applyTypeface();
        }
    }

    /**
     * The first call creates the typeface from fonts/Roboto-Regular.ttf; later calls reuse it.
     */
    private void applyTypeface() {
        if (typeface == null) {
            AssetManager assets = VippieApplication.getAppAssets();
            typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf");
        }
        setTypeface(typeface);
    }
}
