/*
 * Rectangle avatar rendering: with no bitmap it shows a grey contact icon over the avatar
 * background colour, otherwise it shows the bitmap unchanged.
 */
package unique.packagename.features.avatarshape;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import betlic.fortis.yungo.R;

/**
 * 
 * Rectangle shape for avatar
 * 
 * 
 */
public final class RectangleAvatarShape extends AvatarShape {
    @Override
    final void showPlaceholder(final ImageView _avatarView) {
        // The context is taken from the view itself, so callers need not pass one in.
        final Context ctx = _avatarView.getContext();
        _avatarView.setImageResource(R.drawable.ic_contact_grey_round);
        _avatarView.setBackgroundColor(ctx.getResources().getColor(R.color.avatar_bg));
    }

    @Override
    final void showBitmap(final ImageView _avatarView, final Bitmap _bmp) {
        _avatarView.setImageBitmap(_bmp);
    }
}
