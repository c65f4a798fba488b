package unique.packagename.features.avatarshape;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import betlic.fortis.yungo.R;

/**
 * Circle shape for avatar: the bitmap is drawn cropped to a circle.
 */
public final class CircleAvatarShape extends AvatarShape {
    @Override
    final void showPlaceholder(final ImageView _avatarView) {
        _avatarView.setImageResource(R.drawable.ic_contact_grey_round);
    }

    @Override
    final void showBitmap(final ImageView _avatarView, final Bitmap _bmp) {
        final RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(_avatarView.getResources(), _bmp);
        drawable.setCircular(true);
        _avatarView.setImageDrawable(drawable);
    }
}
