/*
 * Turns a decoded bitmap into a masked, framed avatar and is used as the pre-processor for heart
 * avatars. It draws the mask drawable onto a transparent ARGB_8888 bitmap the size of the source,
 * then paints the source through it with SRC_IN, so the picture survives only where the mask is
 * opaque. Last, the frame drawable is drawn over the result, and the new bitmap is returned.
 */
package unique.packagename.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import betlic.fortis.yungo.R;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public final class AvatarMaskProcessor implements BitmapProcessor {

	private Context context;

	public AvatarMaskProcessor(Context context) {
		this.context = context;
	}

	@Override
	public final Bitmap process(Bitmap source) {

		// ARGB_8888 keeps the transparent area outside the mask shape.
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Config.ARGB_8888);

		Drawable mask = context.getResources().getDrawable(R.drawable.ic_select_picture_contact_mask);
		mask.setBounds(0, 0, source.getWidth(), source.getHeight());

		Canvas mCanvas = new Canvas(output);
		mask.draw(mCanvas);

		Paint paint = new Paint();
		paint.setAntiAlias(false);
		// SRC_IN keeps source colors scaled by the mask's alpha, so the mask's own colors are
		// replaced and pixels outside it stay clear.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		Rect bounds = new Rect(0, 0, source.getWidth(), source.getHeight());
		mCanvas.drawBitmap(source, bounds, bounds, paint);

		int width = source.getWidth();
		int height = source.getHeight();
		Drawable frame = context.getResources().getDrawable(R.drawable.ic_select_picture_contact_frame);
		Bitmap fg = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas frameCanvas = new Canvas(fg);
		frame.setBounds(0, 0, width, height);
		frame.draw(frameCanvas);

		paint = new Paint();
		// The frame is drawn last with a plain paint, so it sits on top of the masked picture.
		mCanvas.drawBitmap(fg, bounds, bounds, paint);

		return output;
	}

}
