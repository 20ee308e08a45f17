/*
 * Plays a PcmBuffer through an AudioTrack on a worker thread, with a new PlayThread for each play
 * call. play, pause, resume and stop hold the player's lock and only set the current thread's
 * volatile flags or replace the thread. The thread sees those changes on its next loop turn, which
 * is within about 20 ms while it is idle. stop does not wait for the thread to end; the thread
 * releases its own AudioTrack when it leaves the loop.
 */
package com.iflytek.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.iflytek.speech.SynthesizerPlayerListener;

/**
 * 播放PcmBuffer中的16位单声道音频。
 * Playback runs on its own thread and follows a buffer that may still be growing: when it catches
 * up it waits (onPlayPaused) until more audio comes (onPlayResumed) or the buffer is over
 * (onPlayPercent(100)). The listener may be null and is called on the playing thread.
 */
public class PcmPlayer {
	private static final String TAG = "PcmPlayer";
	/**
	 * Number of bytes given to writeTrack on each loop turn, and the smallest AudioTrack buffer
	 * allowed; at 16000 Hz, 16-bit mono, 2048 bytes is 1024 samples, or 64 ms.
	 */
	private static final int BLOCK_SIZE = 2048;

	private PlayThread mPlayThread = null;

	/**
	 * 从头播放音频，先停止正在进行的播放。
	 */
	public synchronized void play(Context context, PcmBuffer buffer, SynthesizerPlayerListener listener) {
		// Stopping first leaves at most one current thread; the old thread is only flagged, not
		// waited for.
		stop();
		if (null == buffer) {
			return;
		}
		mPlayThread = new PlayThread(buffer, listener);
		mPlayThread.start();
	}

	public synchronized void pause() {
		if (null != mPlayThread) {
			mPlayThread.mPaused = true;
		}
	}

	public synchronized void resume() {
		if (null != mPlayThread) {
			mPlayThread.mPaused = false;
		}
	}

	public synchronized void stop() {
		if (null != mPlayThread) {
			mPlayThread.mExit = true;
			// Clearing the reference makes pause and resume do nothing until the next play.
			mPlayThread = null;
		}
	}

	private class PlayThread extends Thread {
		private PcmBuffer mBuffer;
		private SynthesizerPlayerListener mListener;
		/**
		 * Written by the player's methods on other threads and read by this loop; volatile lets
		 * each turn see the latest value without a lock.
		 */
		private volatile boolean mExit = false;
		private volatile boolean mPaused = false;

		PlayThread(PcmBuffer buffer, SynthesizerPlayerListener listener) {
			mBuffer = buffer;
			mListener = listener;
		}

		@Override
		public void run() {
			AudioTrack track = null;
			try {
				mBuffer.beginRead();
				int minSize = AudioTrack.getMinBufferSize(mBuffer.getRate(),
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
				track = new AudioTrack(AudioManager.STREAM_MUSIC, mBuffer.getRate(),
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
						Math.max(minSize, BLOCK_SIZE), AudioTrack.MODE_STREAM);
				track.play();
				if (null != mListener) {
					mListener.onPlayBegin();
				}

				// Records that onPlayPaused has been sent, so onPlayPaused and onPlayResumed each
				// fire once per stall rather than on every 20 ms turn.
				boolean waiting = false;
				while (!mExit) {
					if (mPaused) {
						track.pause();
						// Polls every 20 ms; setting mExit also ends this wait, and the track is
						// then resumed and stopped in finally.
						while (mPaused && !mExit) {
							sleep(20);
						}
						track.play();
					} else if (mBuffer.playAble()) {
						if (waiting && null != mListener) {
							mListener.onPlayResumed();
						}
						waiting = false;
						mBuffer.writeTrack(track, BLOCK_SIZE);
						if (null != mListener) {
							mListener.onPlayPercent(mBuffer.getPlayPercent());
						}
					} else if (mBuffer.isOver()) {
						if (null != mListener) {
							mListener.onPlayPercent(100);
						}
						break;
					} else {
						if (!waiting && null != mListener) {
							mListener.onPlayPaused();
						}
						waiting = true;
						sleep(20);
					}
				}
			} catch (Exception e) {
				Log.d(TAG, "play error " + e);
			} finally {
				// finally runs on stop, on end of data and on error, so this thread is the one
				// that stops and releases the track.
				if (null != track) {
					track.stop();
					track.release();
				}
			}
		}
	}
}
