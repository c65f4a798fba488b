/*
 * Button that centers a lone icon when it has no text and offers vibration and sound feedback.
 * Vibration uses one static Vibrator shared by every instance. Subclasses supply the sound pool,
 * vibration length and press behavior by overriding the getters and onPress.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;

import com.jalvatra.log.Logger;

public class Button extends android.widget.Button {

    /**
     * Press flag that setPressedFlag sets and playFeedback clears.
     */
    boolean pressed;

    /**
     * Static, so setVibrator affects every Button, and detaching any one button clears it for all
     * of them.
     */
    private static Vibrator vibrator;

    private int soundIndex = -1;

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable[] drawables = getCompoundDrawables();
        // This only applies when there is no text. A left drawable is centered by giving it half
        // the spare width as left padding; for example, width 100 and icon 40 give padding 30.
        // Failing that, a right drawable gets the same amount as right padding.
        if (drawables[0] != null && this.length() <= 0) {
            int padding = (w - drawables[0].getIntrinsicWidth()) / 2;
            setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        } else if (drawables[2] != null && this.length() <= 0) {
            int padding = (w - drawables[2].getIntrinsicWidth()) / 2;
            setPadding(getPaddingLeft(), getPaddingTop(), padding, getPaddingBottom());
        }
    }

    public void setSoundIndex(int index) {
        this.soundIndex = index;
    }

    public final void vibrate() {
        Vibrator vibrator = getVibrator();
        if (vibrator != null) {
            vibrator.vibrate(getVibrationTime());
        }

    }

    public void playFeedback() {
        pressed = false;
        vibrate();
        SoundPool sp = getSoundPool();
        // A sound plays only when a subclass returns a pool and a non-negative index was set. The
        // base getSoundPool returns null, so a plain Button never plays a sound.
        if (sp != null && soundIndex >= 0) {
            // Full volume on both channels, priority 1, no loop and normal playback rate.
            sp.play(soundIndex, 1, 1, 1, 0, 1);
            Logger.debug();
        } else {
            new StringBuilder("Button error playing button sound ").append(sp).append(soundIndex);
            Logger.debug();
        }

    }

    public void onPress() {}

	public void setPressedFlag(boolean bool) {
        pressed = bool;
    }

    public boolean isToggleable() {
        return false;
    }

    public static void setVibrator(Vibrator vibrator) {
        Button.vibrator = vibrator;
    }

    public Vibrator getVibrator() {
        return vibrator;
    }

    /**
     * Milliseconds passed to Vibrator.vibrate; subclasses override this to change the length.
     */
    public int getVibrationTime() {
        return 30;
    }

    public SoundPool getSoundPool() {
        return null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setOnTouchListener(null);
        setOnClickListener(null);
        setOnLongClickListener(null);
        vibrator = null;
    }
}
