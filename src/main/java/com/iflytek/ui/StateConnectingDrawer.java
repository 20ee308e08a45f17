/*
 * Draws a row of five dots centred in the given rect, with one dot highlighted. Each refresh moves
 * the highlight one dot to the right, wrapping from the last dot to the first, and reset puts it
 * back on the first. getRefreshInterval asks for 300 ms between refreshes.
 */
package com.iflytek.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 连接状态绘制类
 * 一排圆点居中排列，高亮的圆点每次刷新向右移动一格，到头后从第一个重新开始。
 */
public class StateConnectingDrawer implements StateDrawer {
	private static final int DOT_NUM = 5;
	private static final int DOT_PADDING = 10;

	private Drawable mNormalDrawable;
	private Drawable mHighlightDrawable;
	private int mIndex;

	public StateConnectingDrawer(Drawable normal, Drawable highlight) {
		if (null == normal || null == highlight) {
			throw new IllegalArgumentException("Arguments must be not null");
		}

		mNormalDrawable = normal;
		mHighlightDrawable = highlight;
		mIndex = 0;
	}

	public void reset() {
		mIndex = 0;
	}

	@Override
	public void refresh() {
		// The modulo keeps the index within 0 to 4, so from 4 it goes back to 0.
		mIndex = (mIndex + 1) % DOT_NUM;
	}

	@Override
	public int getRefreshInterval() {
		return 300;
	}

	@Override
	public void draw(Canvas canvas, Rect rect) {
		// Both drawables are placed using the normal dot's size, so the highlight is drawn at that
		// size.
		int width = mNormalDrawable.getIntrinsicWidth();
		int height = mNormalDrawable.getIntrinsicHeight();
		// Centres the whole row: with 20-pixel dots in a 200-pixel rect, (200 - 100 - 40) / 2 = 30
		// is the left edge of the first dot.
		int left = (rect.width() - DOT_NUM * width - (DOT_NUM - 1) * DOT_PADDING) / 2;
		int top = (rect.height() - height) / 2;
		for (int i = 0; i < DOT_NUM; i++) {
			Drawable dot = (i == mIndex) ? mHighlightDrawable : mNormalDrawable;
			dot.setBounds(left, top, left + width, top + height);
			dot.draw(canvas);
			left += width + DOT_PADDING;
		}
	}
}
