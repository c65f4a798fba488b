package unique.packagename.features.avatarshape;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 
 * Shape applied to avatar
 * 
 * 
 */
@Deprecated
public abstract class AvatarShape {
    protected static enum type {
        RECTANGLE, CIRCLE
    }

    /**
     * 
     * Applies shape
     * 
     * @param _avatarView
     *            - imageView where shape will be applied to. <br/>
     *            <br/>
     * 
     * @param _bmp
     *            - bitmap required to shape
     * 
     * @return - true if shape was applied.
     */
    public final boolean apply(final ImageView _avatarView, final Bitmap _bmp) {
        // A null bitmap shows the placeholder and returns false; any other bitmap is shown and
        // returns true.
        boolean applied = false;

        if (_bmp == null) { // empty avatar
            showPlaceholder(_avatarView);
        } else {
            showBitmap(_avatarView, _bmp);
            applied = true;
        }

        return applied;
    }

    /**
     * Package-private, so only shapes in this package can implement these.
     */
    abstract void showPlaceholder(final ImageView avatarView);

    abstract void showBitmap(final ImageView _avatarView, final Bitmap _bmp);    
}
