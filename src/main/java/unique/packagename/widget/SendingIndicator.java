package unique.packagename.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that plays a frame animation while it is attached: frames 1 to 3, frameDelay ms apart,
 * then a pause of repeatDelay ms before frame 1 again. A subclass sets the bitmap of the current
 * frame in loadArrowBitmap; it is drawn centred.
 */
public abstract class SendingIndicator extends View {

    protected final Context context;
    protected int frame;
    protected Bitmap bitmap;
    protected long frameDelay;
    protected long repeatDelay;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            showNextFrame();
        }
    };

    public SendingIndicator(Context context) {
        super(context);
        this.context = context;
    }

    public SendingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SendingIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /** Sets bitmap for the current frame. */
    protected abstract void loadArrowBitmap();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        frame = 0;
        showNextFrame();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }

    private void showNextFrame() {
        frame = frame % 3 + 1;
        loadArrowBitmap();
        invalidate();
        postDelayed(nextFrame, frame == 3 ? frameDelay + repeatDelay : frameDelay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f, null);
        }
    }
}
