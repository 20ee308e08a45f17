/*
 * Public entry point for recording recognition, recognition of an existing PcmBuffer, and grammar
 * upload. Each start method cancels the current IsrRecognizer, creates a new one and stores it in
 * mRecognizer. stopListening, cancel and getPcmBuffer act on that stored object, and every public
 * method synchronizes on this SpeechRecognizer. Worker callbacks are wrapped in MainListener,
 * which posts each one to the main looper, so the caller's listener runs on the UI thread while
 * the work runs elsewhere.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.msc.isr.GramUploader;
import com.iflytek.msc.isr.GrammarResult;
import com.iflytek.msc.isr.IsrRecognizer;
import com.iflytek.msc.isr.IsrSession;
import com.iflytek.msc.isr.PcmRecognizer;
import com.iflytek.record.PcmBuffer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 语音识别入口：录音识别、音频识别和用户词表上传。
 * Each request runs on a new recognizer thread; its callbacks are passed on to the caller's
 * listener on the main thread.
 */
public class SpeechRecognizer {
	private Context mContext;
	/**
	 * Bound to the main looper rather than the creating thread, so posting reaches the UI thread
	 * even if this object is created on another thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * 当前的识别或上传线程
	 */
	private IsrRecognizer mRecognizer = null;

	private SpeechRecognizer(Context context) {
		mContext = context;
	}

	public static SpeechRecognizer createRecognizer(Context context) {
		return new SpeechRecognizer(context);
	}

	/**
	 * 开始录音识别。
	 * @return true when the engine is already connected, so recording begins at once
	 */
	public synchronized boolean startRecognize(RecognizerListener listener, String ent, String grammarId) {
		// Cancelling before replacing keeps only one request active; the old object is overwritten
		// without waiting for it to end.
		cancel();
		mRecognizer = new IsrRecognizer(mContext);
		mRecognizer.beginRecognize(grammarId, ent, new MainListener(listener));
		return IsrSession.isConnect();
	}

	/**
	 * 停止录音，等待识别结果。
	 */
	public synchronized void stopListening() {
		if (null != mRecognizer) {
			mRecognizer.stopRecognize();
		}
	}

	public synchronized void cancel() {
		if (null != mRecognizer) {
			mRecognizer.cancel();
		}
	}

	/**
	 * 最近一次识别的录音。
	 */
	public synchronized PcmBuffer getPcmBuffer() {
		// Null before the first request; after uploadGrammar it holds the uploader.
		return null == mRecognizer ? null : mRecognizer.getBuffer();
	}

	/**
	 * 识别已录好的音频。
	 */
	public synchronized void recognizePcm(RecognizerListener listener, PcmBuffer buffer, String ent, String grammarId) {
		cancel();
		mRecognizer = new PcmRecognizer(buffer, mContext);
		mRecognizer.beginRecognize(grammarId, ent, new MainListener(listener));
	}

	/**
	 * 上传用户词表。
	 * @return true when the engine is already connected, so uploading begins at once
	 */
	public synchronized boolean uploadGrammar(String[] keys, GrammarListener listener) {
		cancel();
		GramUploader uploader = new GramUploader(mContext);
		mRecognizer = uploader;
		// A null listener is passed as null rather than wrapped, so the uploader gets no listener
		// at all.
		uploader.uploadGrammar(keys, null == listener ? null : new MainListener(listener));
		return IsrSession.isConnect();
	}

	/**
	 * Posts each callback to the main thread.
	 */
	private class MainListener implements RecognizerListener, GrammarListener {
		private RecognizerListener mListener;
		private GrammarListener mGrammarListener;

		MainListener(RecognizerListener listener) {
			mListener = listener;
		}

		MainListener(GrammarListener listener) {
			mGrammarListener = listener;
		}

		public void onBeginOfSpeech() {
			mHandler.post(new Runnable() {
				public void run() {
					mListener.onBeginOfSpeech();
				}
			});
		}

		/**
		 * The arguments are captured as finals and posted in call order, so the main thread
		 * receives callbacks in the worker's order.
		 */
		public void onBufferReceived(final byte[] buffer, final int volume) {
			mHandler.post(new Runnable() {
				public void run() {
					mListener.onBufferReceived(buffer, volume);
				}
			});
		}

		public void onEndOfSpeech() {
			mHandler.post(new Runnable() {
				public void run() {
					mListener.onEndOfSpeech();
				}
			});
		}

		public void onResult(final String result) {
			mHandler.post(new Runnable() {
				public void run() {
					mListener.onResult(result);
				}
			});
		}

		public void onExpandResult(final ArrayList<HashMap<String, String>> array) {
			mHandler.post(new Runnable() {
				public void run() {
					mListener.onExpandResult(array);
				}
			});
		}

		public void onGrammarResult(final ArrayList<GrammarResult> results) {
			mHandler.post(new Runnable() {
				public void run() {
					mListener.onGrammarResult(results);
				}
			});
		}

		public void onPartialResult(final String result) {
			mHandler.post(new Runnable() {
				public void run() {
					mListener.onPartialResult(result);
				}
			});
		}

		public void onConnected() {
			mHandler.post(new Runnable() {
				public void run() {
					mGrammarListener.onConnected();
				}
			});
		}

		public void onGrammarId(final String grammarid) {
			mHandler.post(new Runnable() {
				public void run() {
					mGrammarListener.onGrammarId(grammarid);
				}
			});
		}

		public void onError(final SpeechError error) {
			mHandler.post(new Runnable() {
				public void run() {
					// Handles errors for both kinds: a recognition wrapper has mListener set,
					// while an upload wrapper has only mGrammarListener.
					if (null != mListener) {
						mListener.onError(error);
					} else {
						mGrammarListener.onError(error);
					}
				}
			});
		}
	}
}
