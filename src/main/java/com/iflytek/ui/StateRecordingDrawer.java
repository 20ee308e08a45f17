/*
 * Draws a microphone icon with one of several wave images beside it, the wave chosen by volume.
 * The constructor lays both out around the origin using the first wave's size, so draw only
 * translates the canvas to the rectangle centre. It redraws only when asked and has no timed
 * animation.
 */
package com.iflytek.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class StateRecordingDrawer implements StateDrawer {
	private Drawable mMicDrawable;
	private Drawable[] mWavesDrawable;
	private Drawable mCurrentWaveDrawable;
	private Rect mCurrentWaveRect;

	public StateRecordingDrawer(Drawable mic, Drawable[] waves) {
		// At least one wave is needed, since index 0 sets the layout and setVolume clamps into the
		// array.
		if (null == mic || null == waves || waves.length < 1) {
			throw new IllegalArgumentException("Arguments must be not null");
		}

		mMicDrawable = mic;
		mWavesDrawable = waves;
		Drawable waveDrawable = mWavesDrawable[0];

		// Mic and wave together span mic width plus wave width, centred on 0: mic 40 and wave 20
		// put the mic at -30..10 and the wave at 10..30.
		mMicDrawable.setBounds(new Rect(-(mMicDrawable.getIntrinsicWidth() + waveDrawable.getIntrinsicWidth()) / 2,
				-mMicDrawable.getIntrinsicHeight() / 2,
				(mMicDrawable.getIntrinsicWidth() - waveDrawable.getIntrinsicWidth()) / 2,
				mMicDrawable.getIntrinsicHeight() / 2));
		mCurrentWaveRect = new Rect((mMicDrawable.getIntrinsicWidth() - waveDrawable.getIntrinsicWidth()) / 2,
				-waveDrawable.getIntrinsicHeight() / 2,
				(mMicDrawable.getIntrinsicWidth() + waveDrawable.getIntrinsicWidth()) / 2,
				waveDrawable.getIntrinsicHeight() / 2);

		setVolume(0);
	}

	/**
	 * Out-of-range volumes clamp; with six waves, -3 gives 0 and 9 gives 5. Every wave gets the
	 * same bounds.
	 */
	public void setVolume(int volume) {
		if (volume < 0) {
			volume = 0;
		} else if (volume > mWavesDrawable.length - 1) {
			volume = mWavesDrawable.length - 1;
		}

		mCurrentWaveDrawable = mWavesDrawable[volume];
		mCurrentWaveDrawable.setBounds(mCurrentWaveRect);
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
		// save and restore keep the centring translate from affecting later drawing on the canvas.
		canvas.save();
		canvas.translate(rect.width() / 2, rect.height() / 2);
		mMicDrawable.draw(canvas);
		mCurrentWaveDrawable.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void finalize() throws Throwable {
		mMicDrawable = null;
		mWavesDrawable = null;
		mCurrentWaveDrawable = null;
		mCurrentWaveRect = null;

		super.finalize();
	}
}
