/*
 * Animated arrow indicator that reuses SendingIndicator's frame loop with its own timing. For each
 * frame it picks one of three arrow drawables and can turn the bitmap by a set angle.
 */
package unique.packagename.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;

import betlic.fortis.yungo.R;

public class AnsweringArrow extends SendingIndicator {

    private int rotation = 0;

    public AnsweringArrow(Context context) {
        super(context);
        // All three constructors set the same delays, so the arrow animates at the same pace
        // however the view is created.
        frameDelay = 700;
        repeatDelay = 1000;
    }

    public AnsweringArrow(Context c, AttributeSet attrs) {
        super(c, attrs);
        frameDelay = 700;
        repeatDelay = 1000;
    }

    public AnsweringArrow(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        frameDelay = 700;
        repeatDelay = 1000;
    }

    @Override
    protected final void loadArrowBitmap() {
        Resources resources = context.getResources();
        // Frames 1 and 2 map to their own drawables, while 3 and any other value, including 0,
        // fall back to ic_arrow_3.
        switch (frame) {
            case 1:
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_arrow_1);
                break;
            case 2:
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_arrow_2);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_arrow_3);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_arrow_3);
                break;
        }
        // Only a positive angle makes a rotated, filtered copy; for example, 90 turns the arrow a
        // quarter turn clockwise. Zero or a negative value keeps the decoded bitmap.
        if (rotation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

    }

    /**
     * Takes an int, so it overloads View.setRotation(float) rather than overriding it; the view is
     * not turned, and the angle only applies to the bitmap when loadArrowBitmap next runs.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
