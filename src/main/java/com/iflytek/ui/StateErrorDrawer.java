/*
 * Draws a warning icon followed by a multi-line error message, with the pair centred in the given
 * rectangle. Text is wrapped to 65% of the rectangle width, splitting on explicit newlines first
 * and then by measured width, and the recorded segment lengths are replayed against the message
 * with its newlines removed. It has no animation: refresh does nothing and the negative interval
 * asks for no timed redraws.
 */
package com.iflytek.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;

public class StateErrorDrawer implements StateDrawer {
	private static final float FACTOR_WIDTH = 0.65f;
	private static final int DRAWABLE_PADDING = 10;
	private static final String NEWLINE_REGULAR_EXPRESSION = "\n";

	private Paint mPaint;
	private Drawable mDrawable;
	private String mDescription;

	public void setErrorDescription(String description) {
		mDescription = description;
	}

	public void setTextSize(float textSize) {
		mPaint.setTextSize(textSize);
	}

	/**
	 * The icon is required; the text colour is fixed dark grey and the size stays Paint's default
	 * until setTextSize is called.
	 */
	public StateErrorDrawer(Drawable drawable) {
		if (null == drawable) {
			throw new IllegalArgumentException("Arguments must be not null");
		}

		mDrawable = drawable;

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xff3c3c3c);
	}

	@Override
	public void refresh() {
		// do nothing
	}

	@Override
	public int getRefreshInterval() {
		return -1;
	}

	@Override
	public void draw(Canvas canvas, Rect rect) {
		// A null or empty description draws nothing, not even the icon.
		if (TextUtils.isEmpty(mDescription)) {
			return;
		}

		// 计算错误描述文字
		ArrayList<Integer> lineCounts = new ArrayList<Integer>();
		float maxWidth = rect.width() * FACTOR_WIDTH;
		float[] width = new float[1];
		float maxMeasuredWidth = 0f;
		String[] lines = mDescription.split(NEWLINE_REGULAR_EXPRESSION);
		for (String line : lines) {
			int count, start = 0, limit = line.length();
			do {
				// breakText returns how many chars fit in maxWidth and writes their width into
				// width[0]; the do-while records at least one segment per line, so a blank line
				// still takes a row. A 30-char line whose first 18 chars fit yields counts 18 and
				// 12.
				count = mPaint.breakText(line, start, limit, true, maxWidth, width);
				lineCounts.add(count);

				if (maxMeasuredWidth < width[0]) {
					maxMeasuredWidth = width[0];
				}

				start += count;
			} while (start < limit);
		}

		// 绘制警告图标以及错误描述文字
		int intrinsicWidth = mDrawable.getIntrinsicWidth();
		int intrinsicHeight = mDrawable.getIntrinsicHeight();
		// Icon, padding and widest text row form one block centred horizontally; the icon is also
		// centred vertically.
		int totalWidth = intrinsicWidth + (int) (maxMeasuredWidth) + DRAWABLE_PADDING;
		mDrawable.setBounds((rect.width() - totalWidth) / 2,
				(rect.height() - intrinsicHeight) / 2,
				(rect.width() - totalWidth) / 2 + intrinsicWidth,
				(rect.height() + intrinsicHeight) / 2);
		mDrawable.draw(canvas);

		int lineCount = lineCounts.size();
		float textSize = mPaint.getTextSize();
		float totalHeight = textSize * lineCount;
		float titleX = (rect.width() - totalWidth) / 2 + intrinsicWidth + DRAWABLE_PADDING;
		// Subtracting the negative ascent moves from the top of the text block down to the first
		// baseline; each row then steps down by the text size.
		float titleY = (rect.height() - totalHeight) / 2 - mPaint.ascent();
		int start = 0;
		// Dropping newlines lets the per-segment counts, which never include them, index one
		// string in order: a\ncd becomes acd with counts 1 and 2.
		String description = mDescription.replaceAll(NEWLINE_REGULAR_EXPRESSION, "");
		for (int i = 0; i < lineCount; i++) {
			int count = lineCounts.get(i);
			canvas.drawText(description, start, start + count, titleX, titleY, mPaint);

			start += count;
			titleY += textSize;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		mPaint = null;
		mDrawable = null;
		mDescription = null;

		super.finalize();
	}
}
