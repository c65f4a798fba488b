/*
 * Text span that draws its characters in the typeface MainTextView.getCustomTypeface returns, read
 * once when the span is created. Measuring and drawing both apply that typeface and add subpixel
 * positioning to the existing paint flags, so measured widths match the drawn text.
 */
package unique.packagename.dialog;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import unique.packagename.widget.MainTextView;

public final class CustomTypefaceSpan extends MetricAffectingSpan {

    private Typeface typeface;

    public CustomTypefaceSpan() {
        this.typeface = MainTextView.getCustomTypeface();
    }

    @Override
    public final void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(this.typeface);
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        textPaint.setTypeface(this.typeface);
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

}
