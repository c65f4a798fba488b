package unique.packagename.util.imageloader;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Crops a bitmap to the largest centred circle, for avatar bitmaps loaded without a view. The
 * output is ARGB_8888 so the corners stay transparent.
 */
final class CircleBitmapProcessor implements BitmapProcessor {

	@Override
	public final Bitmap process(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Config.ARGB_8888);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

		Canvas canvas = new Canvas(output);
		canvas.translate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
		float radius = size / 2f;
		canvas.drawCircle(source.getWidth() / 2f, source.getHeight() / 2f, radius, paint);
		return output;
	}
}
