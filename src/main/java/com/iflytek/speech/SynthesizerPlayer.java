/*
 * Connects TtsSynthesizer to PcmPlayer for the caller. playText cancels any current work, builds a
 * new PcmBuffer at the synthesis rate and starts synthesis with this object as the listener. Each
 * onBufferReceived writes its chunks into the buffer and starts the player when writeStream
 * returns true. The caller's listener is wrapped so its callbacks are posted to the main thread,
 * while onBufferReceived runs on the synthesis thread under this object's lock.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.msc.tts.TtsSynthesizer;
import com.iflytek.record.PcmBuffer;
import com.iflytek.record.PcmPlayer;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 合成并播放文本：合成的音频写入PcmBuffer，第一块音频到达后PcmPlayer开始播放。
 * Every callback reaches the caller's listener on the main thread.
 */
public class SynthesizerPlayer implements SynthesizerListener {
	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private TtsSynthesizer mSynthesizer;
	private PcmPlayer mPlayer = new PcmPlayer();
	private PcmBuffer mBuffer = null;
	private SynthesizerPlayerListener mListener = null;

	private SynthesizerPlayer(Context context) {
		mContext = context;
		mSynthesizer = new TtsSynthesizer(context);
	}

	public static SynthesizerPlayer createSynthesizerPlayer(Context context) {
		return new SynthesizerPlayer(context);
	}

	/**
	 * 合成并播放文本，先取消正在进行的合成和播放。
	 */
	public synchronized void playText(String text, SynthesizerPlayerListener listener) {
		cancel();
		// The wrapper is created once per call and used by both the player and the buffer-progress
		// reports, so replay reports to the same listener.
		mListener = new MainListener(listener);
		mBuffer = new PcmBuffer(mContext, SpeechConfig.getSynRate(), false);
		mSynthesizer.synthesizeText(text, this);
	}

	public synchronized void pause() {
		mPlayer.pause();
	}

	public synchronized void resume() {
		mPlayer.resume();
	}

	/**
	 * 从头重新播放已合成的音频。
	 */
	public synchronized void replay() {
		// Plays mBuffer again from the start; before the first playText, mBuffer is null and play
		// returns at once.
		mPlayer.play(mContext, mBuffer, mListener);
	}

	public synchronized void cancel() {
		// cancel stops both synthesis and playback, whereas pause and resume affect only the
		// player.
		mSynthesizer.cancel();
		mPlayer.stop();
	}

	@Override
	public synchronized void onBufferReceived(ArrayList<byte[]> datas, int percent) {
		try {
			// A true result from writeStream starts playback; percent comes with each set of
			// chunks and is 100 on the last.
			if (mBuffer.writeStream(datas, percent)) {
				mPlayer.play(mContext, mBuffer, mListener);
			}
			mListener.onBufferPercent(percent);
		} catch (IOException e) {
			// A buffer I/O failure is reported as error 14 with no native code, which SpeechError
			// shows as the audio read/write message.
			onError(new SpeechError(14, -999));
		}
	}

	@Override
	public void onError(SpeechError error) {
		// Not synchronized and called on the synthesis thread; because mListener is the wrapper,
		// the caller still receives the error on the main thread.
		mListener.onError(error);
	}

	/**
	 * Posts each callback to the main thread.
	 */
	private class MainListener implements SynthesizerPlayerListener {
		private SynthesizerPlayerListener mOut;

		MainListener(SynthesizerPlayerListener listener) {
			mOut = listener;
		}

		public void onBufferPercent(final int percent) {
			mHandler.post(new Runnable() {
				public void run() {
					mOut.onBufferPercent(percent);
				}
			});
		}

		public void onConnected() {
			mHandler.post(new Runnable() {
				public void run() {
					mOut.onConnected();
				}
			});
		}

		public void onPlayPaused() {
			mHandler.post(new Runnable() {
				public void run() {
					mOut.onPlayPaused();
				}
			});
		}

		public void onPlayPercent(final int percent) {
			mHandler.post(new Runnable() {
				public void run() {
					mOut.onPlayPercent(percent);
				}
			});
		}

		public void onPlayBegin() {
			mHandler.post(new Runnable() {
				public void run() {
					mOut.onPlayBegin();
				}
			});
		}

		public void onPlayResumed() {
			mHandler.post(new Runnable() {
				public void run() {
					mOut.onPlayResumed();
				}
			});
		}

		public void onError(final SpeechError error) {
			mHandler.post(new Runnable() {
				public void run() {
					mOut.onError(error);
				}
			});
		}
	}
}
