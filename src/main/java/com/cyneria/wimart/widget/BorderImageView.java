/*
 * Draws the image as usual and then strokes a one-pixel light grey rectangle over it, so the
 * border lies on top of the picture.
 */
package com.cyneria.wimart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with a thin grey border drawn round its edge.
 */
public class BorderImageView extends ImageView {

	private Paint paint = new Paint();

	public BorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.LTGRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The right and bottom edges are width-1 and height-1 so the stroke falls on the last
		// pixel column and row inside the view, e.g. x from 0 to 99 for a 100-pixel-wide view.
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
	}

}
