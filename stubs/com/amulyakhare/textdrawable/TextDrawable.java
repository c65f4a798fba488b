/*
 * Stand-in for TextDrawable (com.amulyakhare:com.amulyakhare.textdrawable), which the registry
 * does not serve: a rectangle or circle filled with a color, with a short text centred on it.
 * Only the builder calls the app makes are here.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

public class TextDrawable extends ShapeDrawable {

	private final String text;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private TextDrawable(Shape shape, String text, int color, int fontSize) {
		super(shape);
		// No size of its own (-1), so an ImageView draws it over its whole area.
		setIntrinsicWidth(-1);
		setIntrinsicHeight(-1);
		this.text = text;
		getPaint().setColor(color);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		if (fontSize > 0) {
			textPaint.setTextSize(fontSize);
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect r = getBounds();
		if (textPaint.getTextSize() <= 0 || text == null) {
			return;
		}
		float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, r.exactCenterX(), y, textPaint);
	}

	public static final class Builder {
		private int fontSize = -1;

		public Builder beginConfig() {
			return this;
		}

		public Builder fontSize(int size) {
			fontSize = size;
			return this;
		}

		public Builder endConfig() {
			return this;
		}

		public TextDrawable buildRect(String text, int color) {
			return new TextDrawable(new RectShape(), text, color, fontSize);
		}

		public TextDrawable buildRound(String text, int color) {
			return new TextDrawable(new OvalShape(), text, color, fontSize);
		}
	}
}
