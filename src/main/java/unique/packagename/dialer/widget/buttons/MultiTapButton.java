/*
 * Dialpad key that cycles through a set of characters in the text view it edits. A short press
 * appends the first character, and isToggleable appends the second and sets index to 1. Each
 * message with what == 1 replaces the last character with the next one in the cycle, vibrates and
 * reposts itself after 600 ms. setCharacters must be called before any press, because characters
 * is read directly.
 */
package unique.packagename.dialer.widget.buttons;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

public class MultiTapButton extends TextViewButton {

    private SoundPool soundPool;

    /**
     * Characters this key cycles through; index is the position of the one most recently appended.
     */
    String[] characters;
    int index;

    // Replaces the last character with the next one in the cycle and reschedules itself
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 1) {
                deleteLastCharacter();
                index = index + 1;
                // Wraps around: with {"2","a","b","c"} and index 3, the next step goes back to
                // index 0 and appends "2".
                if (index >= characters.length) {
                    index = 0;
                }

                appendText(characters[index]);

                vibrate();

                // Reposting makes the replacement repeat every 600 ms while messages keep
                // arriving.
                handler.sendEmptyMessageDelayed(1, 600);
            }
        }
    };

    private Context context;

    public MultiTapButton (Context context) {
        super(context);
        this.context = context;
    }

    public MultiTapButton (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MultiTapButton (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setCharacters(String[] characters) {
        this.characters = characters;
    }

    /**
     * Left empty so that feedback plays only where onPress and isToggleable call
     * super.playFeedback directly.
     */
    @Override
    public final void playFeedback() {
    }

    @Override
    public final void onPress() {
        // index 0 means no cycling took place, so the first character is appended with feedback;
        // otherwise the cycled character stays and index is only reset for the next press.
        if (this.index == 0) {
            super.playFeedback();
            appendText(characters[0]);
        } else {
            this.index = 0;
        }

        super.onPress();
    }

    @Override
    public final void setPressedFlag(boolean pressed) {
        super.setPressedFlag(pressed);
    }

    @Override
    public final boolean isToggleable() {
        // Single-character keys have nothing to toggle to, so they append nothing and leave index
        // at 0.
        if (characters.length > 1) {
            super.playFeedback();
            appendText(characters[1]);
            index = 1;
        }
        return super.isToggleable();
    }

    @Override
    public SoundPool getSoundPool() {
        return this.soundPool;
    }

    public void setSoundPool(SoundPool pool) {
        this.soundPool = pool;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the pool on detach; after this getSoundPool returns null until setSoundPool is
        // called again.
        this.soundPool = null;
    }
}
