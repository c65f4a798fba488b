package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for SimpleCropView's CropImageView (library not served): an ImageView that, while
 * cropping is enabled, shows a frame over the image that the user drags (a corner resizes it,
 * inside moves it) and returns the image cut to that frame. RATIO_FREE lets the frame take any
 * shape; a custom ratio keeps width:height fixed.
 */
public class CropImageView extends ImageView {

	public enum CropMode {
		RATIO_FREE, CUSTOM
	}

	private static final float MIN_FRAME = 0.1f;

	private boolean cropEnabled = true;
	private CropMode cropMode = CropMode.RATIO_FREE;
	private int ratioX = 1;
	private int ratioY = 1;
	/** The frame in image pixels. */
	private final RectF frame = new RectF();
	private boolean frameSet;
	private int handle = -1; // 0..3 corners (lt, rt, rb, lb), 4 move
	private float lastX, lastY;
	private final Paint framePaint = new Paint();
	private final Paint shadePaint = new Paint();

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		shadePaint.setColor(0x99000000);
	}

	public void setCropEnabled(boolean enabled) {
		cropEnabled = enabled;
		frameSet = false;
		invalidate();
	}

	public boolean getCropEnabled() {
		return cropEnabled;
	}

	public void setCropMode(CropMode mode) {
		cropMode = mode;
		frameSet = false;
		invalidate();
	}

	/** Keeps the frame at ratioX:ratioY (CropMode.CUSTOM). */
	public void setCustomRatio(int ratioX, int ratioY) {
		this.ratioX = ratioX;
		this.ratioY = ratioY;
		cropMode = CropMode.CUSTOM;
		frameSet = false;
		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		frameSet = false;
	}

	/** The image cut to the frame (the whole image while cropping is off); null without image. */
	public Bitmap getCroppedBitmap() {
		Bitmap source = sourceBitmap();
		if (source == null) {
			return null;
		}
		if (!cropEnabled) {
			return source;
		}
		ensureFrame();
		int left = Math.max(0, Math.round(frame.left));
		int top = Math.max(0, Math.round(frame.top));
		int width = Math.max(1, Math.min(source.getWidth() - left, Math.round(frame.width())));
		int height = Math.max(1, Math.min(source.getHeight() - top, Math.round(frame.height())));
		return Bitmap.createBitmap(source, left, top, width, height);
	}

	private Bitmap sourceBitmap() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			return ((BitmapDrawable) d).getBitmap();
		}
		Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(c);
		return b;
	}

	/** The largest frame of the mode's shape, centred in the image. */
	private void ensureFrame() {
		Drawable d = getDrawable();
		if (frameSet || d == null) {
			return;
		}
		float w = d.getIntrinsicWidth();
		float h = d.getIntrinsicHeight();
		float fw = w;
		float fh = h;
		if (cropMode == CropMode.CUSTOM) {
			fh = fw * ratioY / ratioX;
			if (fh > h) {
				fh = h;
				fw = fh * ratioX / ratioY;
			}
		}
		frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
		frameSet = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!cropEnabled || getDrawable() == null) {
			return;
		}
		ensureFrame();
		RectF shown = new RectF();
		Matrix m = new Matrix(getImageMatrix());
		m.postTranslate(getPaddingLeft(), getPaddingTop());
		m.mapRect(shown, frame);
		canvas.drawRect(0, 0, getWidth(), shown.top, shadePaint);
		canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shadePaint);
		canvas.drawRect(0, shown.top, shown.left, shown.bottom, shadePaint);
		canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, shadePaint);
		canvas.drawRect(shown, framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!cropEnabled || getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		ensureFrame();
		// touch point in image pixels
		Matrix inverse = new Matrix();
		Matrix m = new Matrix(getImageMatrix());
		m.postTranslate(getPaddingLeft(), getPaddingTop());
		m.invert(inverse);
		float[] p = { event.getX(), event.getY() };
		inverse.mapPoints(p);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				handle = pickHandle(p[0], p[1], inverse.mapRadius(48 * getResources().getDisplayMetrics().density));
				break;
			case MotionEvent.ACTION_MOVE:
				if (handle == 4) {
					moveFrame(p[0] - lastX, p[1] - lastY);
				} else if (handle >= 0) {
					dragCorner(handle, p[0], p[1]);
				}
				invalidate();
				break;
			default:
				handle = -1;
				break;
		}
		lastX = p[0];
		lastY = p[1];
		return true;
	}

	private int pickHandle(float x, float y, float reach) {
		float[][] corners = { { frame.left, frame.top }, { frame.right, frame.top },
				{ frame.right, frame.bottom }, { frame.left, frame.bottom } };
		for (int i = 0; i < 4; i++) {
			if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
				return i;
			}
		}
		return frame.contains(x, y) ? 4 : -1;
	}

	private void moveFrame(float dx, float dy) {
		Drawable d = getDrawable();
		dx = Math.max(-frame.left, Math.min(d.getIntrinsicWidth() - frame.right, dx));
		dy = Math.max(-frame.top, Math.min(d.getIntrinsicHeight() - frame.bottom, dy));
		frame.offset(dx, dy);
	}

	/** Moves one corner, the opposite one staying put, within the image and the mode's shape. */
	private void dragCorner(int corner, float x, float y) {
		Drawable d = getDrawable();
		float w = d.getIntrinsicWidth();
		float h = d.getIntrinsicHeight();
		float fixedX = (corner == 0 || corner == 3) ? frame.right : frame.left;
		float fixedY = (corner == 0 || corner == 1) ? frame.bottom : frame.top;
		x = Math.max(0, Math.min(w, x));
		y = Math.max(0, Math.min(h, y));
		float fw = Math.max(MIN_FRAME * w, Math.abs(x - fixedX));
		float fh = Math.max(MIN_FRAME * h, Math.abs(y - fixedY));
		if (cropMode == CropMode.CUSTOM) {
			fh = fw * ratioY / ratioX;
		}
		float maxW = (corner == 0 || corner == 3) ? fixedX : w - fixedX;
		float maxH = (corner == 0 || corner == 1) ? fixedY : h - fixedY;
		if (fw > maxW) {
			fw = maxW;
			if (cropMode == CropMode.CUSTOM) {
				fh = fw * ratioY / ratioX;
			}
		}
		if (fh > maxH) {
			fh = maxH;
			if (cropMode == CropMode.CUSTOM) {
				fw = fh * ratioX / ratioY;
			}
		}
		float left = (corner == 0 || corner == 3) ? fixedX - fw : fixedX;
		float top = (corner == 0 || corner == 1) ? fixedY - fh : fixedY;
		frame.set(left, top, left + fw, top + fh);
	}
}
