/*
 * A view that hands its drawing to whichever StateDrawer the current state selects, and drives
 * animation with a Handler message loop. Each enterState method builds its drawer on first use
 * from extracted drawables, makes it current and sends an immediate redraw message; a failure
 * leaves no drawer, so nothing is drawn. On each message the handler invalidates, calls refresh
 * and, when the drawer's interval is positive, schedules the next message after that delay;
 * visibility changes, detaching and enterStateIdle cancel the loop.
 */
package com.iflytek.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class StateView extends View {
	private final static int MSG_INVALIDATE = 1;

	/**
	 * Each drawer is created on first entry to its state and kept for reuse.
	 */
	private StateWritingDrawer mWritingDrawer;
	private StateErrorDrawer mErrorDrawer;
	private StateConnectingDrawer mConnectingDrawer;
	private StateRecordingDrawer mRecordingDrawer;

	/**
	 * Shared by draw and the handler; null means nothing is drawn and no tick is scheduled.
	 */
	private StateDrawer mDrawer;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view, so
	 * messages run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INVALIDATE:
				invalidate();
				
				if (null != mDrawer) {
					mDrawer.refresh();
					// The interval is read after refresh; zero or negative ends the chain after
					// this frame, as with the error and recording drawers.
					int delay = mDrawer.getRefreshInterval();
					if (delay > 0) {
						// Dropping queued copies first keeps a single pending tick even if a state
						// change has already sent one.
						mHandler.removeMessages(MSG_INVALIDATE);
						mHandler.sendEmptyMessageDelayed(MSG_INVALIDATE, delay);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	public StateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StateView(Context context) {
		super(context);
	}

	/**
	 * Timed redraws run only while the view is shown in a window.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		mHandler.removeMessages(MSG_INVALIDATE);
		if (isShown()) {
			mHandler.sendEmptyMessage(MSG_INVALIDATE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeMessages(MSG_INVALIDATE);
		super.onDetachedFromWindow();
	}

	@Override
	public void draw(Canvas canvas) {
		if (null != mDrawer) {
			// Drawers get a rectangle anchored at 0,0 in the view's own coordinates.
			Rect rect = new Rect(0, 0, getWidth(), getHeight());
			mDrawer.draw(canvas, rect);
		}

		super.draw(canvas);
	}
	
	/**
	 * Acts only once enterStateRecording has created the recording drawer; it sends one redraw
	 * because that drawer has no timed refresh.
	 */
	public void setVolume(int volume) {
		if (null != mRecordingDrawer) {
			mRecordingDrawer.setVolume(volume);
			mHandler.sendEmptyMessage(MSG_INVALIDATE);
		}
	}

	public void enterStateConnecting() {
		try {
			if (null == mConnectingDrawer) {
				mConnectingDrawer = new StateConnectingDrawer(
						ResourceUtils.extractDrawable(getContext(), "dot_normal"),
						ResourceUtils.extractDrawable(getContext(), "dot_highlight"));
			}
			mConnectingDrawer.reset();
			mDrawer = mConnectingDrawer;
		} catch (Exception e) {
			e.printStackTrace();
			mDrawer = null;
		}
		mHandler.removeMessages(MSG_INVALIDATE);
		mHandler.sendEmptyMessage(MSG_INVALIDATE);
	}

	public void enterStateRecording() {
		try {
			if (null == mRecordingDrawer) {
				mRecordingDrawer = new StateRecordingDrawer(
						ResourceUtils.extractDrawable(getContext(), "mic"),
						new Drawable[]{
							ResourceUtils.extractDrawable(getContext(), "wave_0"),
							ResourceUtils.extractDrawable(getContext(), "wave_1"),
							ResourceUtils.extractDrawable(getContext(), "wave_2"),
							ResourceUtils.extractDrawable(getContext(), "wave_3"),
							ResourceUtils.extractDrawable(getContext(), "wave_4"),
							ResourceUtils.extractDrawable(getContext(), "wave_5")});
			}
			// Each entry to recording starts from the lowest wave.
			mRecordingDrawer.setVolume(0);
			mDrawer = mRecordingDrawer;
		} catch (Exception e) {
			e.printStackTrace();
			mDrawer = null;
		}
		mHandler.removeMessages(MSG_INVALIDATE);
		mHandler.sendEmptyMessage(MSG_INVALIDATE);
	}

	public void enterStateWaiting() {
		try {
			if (null == mWritingDrawer) {
				mWritingDrawer = new StateWritingDrawer(
						ResourceUtils.extractDrawable(getContext(), "pen"));
			}
			mWritingDrawer.reset();
			mDrawer = mWritingDrawer;
		} catch (Exception e) {
			e.printStackTrace();
			mDrawer = null;
		}
		mHandler.removeMessages(MSG_INVALIDATE);
		mHandler.sendEmptyMessage(MSG_INVALIDATE);
	}

	/**
	 * Stops timed redraws but keeps the current drawer, so later redraws still show its frame.
	 */
	public void enterStateIdle() {
		mHandler.removeMessages(MSG_INVALIDATE);
	}

	public void enterStateError(String description) {
		try {
			if (null == mErrorDrawer) {
				mErrorDrawer = new StateErrorDrawer(
						ResourceUtils.extractDrawable(getContext(), "warning"));
				// 18 sp converted to pixels for the device's density, set once when the drawer is
				// first made.
				mErrorDrawer.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
						18, getContext().getResources().getDisplayMetrics()));
			}
			mErrorDrawer.setErrorDescription(description);
			mDrawer = mErrorDrawer;
		} catch (Exception e) {
			e.printStackTrace();
			mDrawer = null;
		}
		mHandler.removeMessages(MSG_INVALIDATE);
		mHandler.sendEmptyMessage(MSG_INVALIDATE);
	}
}
