/*
 * Draws an animated writing icon: a pen drawable whose bottom-left corner follows the end of a
 * green stroked polyline. The caller's timer should call refresh() every getRefreshInterval()
 * milliseconds to append one random segment, then draw(). draw() paints the path and pen, then
 * clears the path once the pen has passed 40% of the target width. The path, last point and pen
 * rectangle are state shared by these methods; reset() returns them to the origin.
 */
package com.iflytek.ui;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Random;

/**
 * 写字状态绘制类
 * 一支笔沿随机起伏的折线向右书写，写到一定宽度后清空重新开始。
 */
public class StateWritingDrawer implements StateDrawer{
	/**
	 * Fraction of the target rect width at which the path is cleared: with a 200-pixel rect, the
	 * path restarts once the pen x reaches 80.
	 */
	private static final float FACTOR_WIDTH = 0.4f;
	/**
	 * Each refresh moves the pen right by OFFSET_X_BASE plus 0 to RANDOM_X_RANGE-1, so 5 to 7
	 * pixels per step.
	 */
	private static final int OFFSET_X_BASE = 5;
	private static final int RANDOM_X_RANGE = 3;
	/**
	 * Vertical jitter: each new point gets y in 0..19, and draw() subtracts this range when
	 * centring vertically.
	 */
	private static final int RANDOM_Y_RANGE = 20;

	public StateWritingDrawer(Drawable drawable){
		if(drawable == null){
			throw new IllegalArgumentException("Arguments must be not null");
		}
		
		mDrawable = drawable;
		
		// Pen rectangle sized to the drawable; draw() only shifts it, so its size stays fixed.
		mRect = new Rect(0, 0, mDrawable.getIntrinsicWidth(), mDrawable
				.getIntrinsicHeight());
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xff81bf00);
		mPaint.setStrokeWidth(4);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setPathEffect(new CornerPathEffect(10));

		mPath = new Path();
		mPath.moveTo(0, 0);

		mLastPoint = new Point(0, 0);

		mRandom = new Random();
	}

	public void reset(){
		mPath.reset();
		mPath.moveTo(0, 0);
		
		mLastPoint = new Point(0, 0);
	}
	
	@Override
	public int getRefreshInterval() {
		return 100;
	}

	@Override
	public void draw(Canvas canvas, Rect rect) {
		// Worked example with a 200x100 rect and a 40x40 pen: drawWidth 120, offset_x (120-40)/2 =
		// 40, offset_y (100-20+40)/2 = 60.
		int drawWidth = (int) (rect.width() * 0.6f);
		int offset_x = (drawWidth - mRect.width()) / 2;
		int offset_y = (rect.height() - RANDOM_Y_RANGE + mRect.height())/2;
		// Offsets relative to the current position, so the rectangle always ends up with left at
		// mLastPoint.x and bottom at mLastPoint.y, wherever the previous call left it.
		mRect.offset(mLastPoint.x - mRect.left, mLastPoint.y - mRect.bottom);
		mDrawable.setBounds(mRect);
		canvas.save();
		canvas.translate(offset_x, offset_y);
		canvas.drawPath(mPath, mPaint);
		mDrawable.draw(canvas);
		canvas.restore();
		
		// Checked after drawing, so the longest path is shown once before being cleared; only x is
		// reset, and the next segment starts from (0,0).
		if(mLastPoint.x >= rect.width() * FACTOR_WIDTH){
			mLastPoint.x = 0;
			mPath.reset();
			mPath.moveTo(0, 0);
		}
	}

	@Override
	public void refresh() {
		mLastPoint.x += mRandom.nextInt(RANDOM_X_RANGE) + OFFSET_X_BASE;
		mLastPoint.y = mRandom.nextInt(RANDOM_Y_RANGE);

		mPath.lineTo(mLastPoint.x, mLastPoint.y);
	}

	private Paint mPaint;
	private Path mPath;
	private Point mLastPoint;

	private Drawable mDrawable;
	private Rect mRect;
	
	private Random mRandom;

	@Override
	protected void finalize() throws Throwable {
		mPaint = null;
		mPath = null;
		mLastPoint = null;
		mDrawable = null;
		mRect = null;
		mRandom = null;
		
		super.finalize();
	}
	
}
