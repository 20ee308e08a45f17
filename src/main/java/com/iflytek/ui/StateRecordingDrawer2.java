/*
 * Animates three coloured zig-zag strands that scroll sideways, each at its own speed and
 * horizontal scale, with height following a smoothed volume. One 40-point path, rebuilt by the
 * constructor into a static field, is drawn by every strand under its own translate and scale.
 * refresh advances the strand offsets and eases the height factor toward the latest volume, and
 * the 100 ms interval asks the host to repeat refresh and draw.
 */
package com.iflytek.ui;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;

public class StateRecordingDrawer2 implements StateDrawer {
	private static final String TAG = "StateRecordingDrawer2";
	/**
	 * The speed, scale and colour arrays are indexed by strand, so each must hold SINEPATH_NUM
	 * entries.
	 */
	private static final int SINEPATH_NUM = 3;
	private static final int[] SINEPATH_SPEEDS = {6, 4, 9};
	private static final float[] SINEPATH_SCALES = {1.0f, 2.0f, 2.25f};
	private static final int[] SINEPATH_COLORS = {0xff0000ff, 0xff00ff00, 0xffff0000};
	private static final int POINT_NUM = 40;
	private static final double FACTOR_RADIAN = Math.PI / 2;
	private static final double FACTOR_SCALE_X = 12;
	private static final double FACTOR_SCALE_Y = 8;
	private static Path sPath;
	
	private Paint mPaint;
	private int mVolume;
	private float mFactor;
	private SinePath[] mSinePaths;

	public StateRecordingDrawer2() {
		sPath = new Path();
		sPath.moveTo(0, 0);
		// Points sit 12 px apart with y from a quarter-turn sine step, giving heights 0, 8, 0, -8
		// repeated.
		for (int i = 0; i < POINT_NUM; i++) {
			sPath.lineTo(
					(int)(i * FACTOR_SCALE_X),
					(int)(Math.sin(i * FACTOR_RADIAN) * FACTOR_SCALE_Y));
		}

		mVolume = 1;
		mFactor = 1f;
		
		mSinePaths = new SinePath[SINEPATH_NUM];
		for (int i = 0; i < SINEPATH_NUM; i++) {
			SinePath sp = new SinePath(SINEPATH_SPEEDS[i], SINEPATH_SCALES[i], SINEPATH_COLORS[i]);
			mSinePaths[i] = sp;
		}
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setPathEffect(new CornerPathEffect(10));
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStyle(Paint.Style.STROKE);
	}
	
	public void setVolume(int volume) {
		// Volumes below 1 become 1, so the height factor, which starts at 1, never drops below 1.
		if (volume < 1) {
			volume = 1;
		}
		
		mVolume = volume;
	}
	
	@Override
	public int getRefreshInterval() {
		return 100;
	}

	@Override
	public void draw(Canvas canvas, Rect rect) {
		for (int i = 0; i < SINEPATH_NUM; i++) {
			mSinePaths[i].draw(canvas, rect);
		}
	}

	@Override
	public void refresh() {
		for (int i = 0; i < SINEPATH_NUM; i++) {
			mSinePaths[i].refresh();
		}
		
		// Moves a quarter of the way toward the volume on each tick: factor 1 and volume 5 give 2,
		// then 2.75.
		mFactor = (3 * mFactor + mVolume) / 4;
	}

	@Override
	protected void finalize() throws Throwable {
		mPaint = null;
		mSinePaths = null;

		super.finalize();
	}
	
	/**
	 * Inner class, so each strand reads the outer paint and height factor when drawing.
	 */
	private class SinePath {
		private int mColor;
		private int mOffset;
		private int mSpeed;
		private int mPeriod;
		private float mScale;
		
		public SinePath(int speed, float scale, int color) {
			mSpeed = speed;
			mScale = scale;
			mColor = color;
			mOffset = 0;
			// one sine period spans four path points
			mPeriod = (int)(FACTOR_SCALE_X * mScale * 4);
		}
		
		public void draw(Canvas canvas, Rect rect) {
			Log.d(TAG, "[draw]begin:" + System.currentTimeMillis());
			Log.d(TAG, "[draw]factor:" + mFactor);
			canvas.save();
			// Translating before scaling keeps the offset in screen pixels and puts the path's
			// zero line at mid-height; the y scale also includes the volume factor.
			canvas.translate(-mOffset, rect.height() / 2);
			canvas.scale(mScale, mFactor * mScale, 0, 0);
			mPaint.setColor(mColor);
			canvas.drawPath(sPath, mPaint);
			canvas.restore();
			Log.d(TAG, "[draw]after:" + System.currentTimeMillis());
		}
		
		public void refresh() {
			// The offset wraps to 0 once it reaches one period: speed 4 with scale 2 gives period
			// 96 and wraps after 24 ticks.
			mOffset += mSpeed;
			if (mOffset >= mPeriod) {
				mOffset = 0;
			}
			
			Log.d(TAG, "[refresh]compute:" + System.currentTimeMillis());
		}
	}
}
