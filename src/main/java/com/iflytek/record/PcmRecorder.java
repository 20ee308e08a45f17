/*
 * Captures microphone PCM through AudioRecord and hands it to a PcmRecordListener frame by frame.
 * initRecord creates the recorder and registers a periodic notification every FRAME_PERIOD frames.
 * startRecording stores the listener, starts capture and reads once, and each later notification
 * reads the next frame into mDataBuffer. stop halts capture without freeing the recorder and
 * release frees it; initRecord releases any previous recorder first, so it may be called again.
 */
package com.iflytek.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.iflytek.speech.SpeechError;

public class PcmRecorder {
	private static final String TAG = "PcmRecorder";
	private static final short DEFAULT_CHANNELS = 1;
	// Linear PCM, 16-bit, mono, 16kHz
	private static final int FRAME_PERIOD_16K = 1024;
	private static final int FRAME_PERIOD_8K = 512;
	private static final int DEFAULT_TIMER_INTERVAL = 150;
	private static final int RECORD_BUFFER_TIMES_FOR_FRAME = 10;

	private byte[] mDataBuffer = null;
	private AudioRecord mRecorder = null;
	private PcmRecordListener mOutListener = null;

	public interface PcmRecordListener {
		/**
		 * data is the recorder's one shared buffer, refilled by every read, so a listener that
		 * keeps it must copy the first size bytes.
		 */
		void onRecordBuffer(byte[] data, int size);
	}

	public void initRecorder(int sampleRate) throws SpeechError{
		initRecord(DEFAULT_CHANNELS,sampleRate,DEFAULT_TIMER_INTERVAL);
	}
	
	public void initRecord(short nChannels, int nSamplesPerSec, int timerInterval) throws SpeechError
	{
		if (mRecorder != null) {
			release();
		}

		int SAMPLE_BIT = 16;
		int sampleRate = 16000;
		int FRAME_PERIOD = FRAME_PERIOD_16K;
		// Ten frames of 16-bit audio: 1024 × 10 × 16 × 1 / 8 = 20480 bytes at 16 kHz mono, and
		// 10240 bytes at 8 kHz.
		int RECORD_BUFFER_FOR_SECS = FRAME_PERIOD * RECORD_BUFFER_TIMES_FOR_FRAME
				* SAMPLE_BIT * nChannels / 8;
		int channelConfiguration;
		int audioEncoding;

		// Any rate other than 8000 falls back to 16000.
		if (8000 == nSamplesPerSec) {
			sampleRate = 8000;
			FRAME_PERIOD = FRAME_PERIOD_8K;
			RECORD_BUFFER_FOR_SECS = FRAME_PERIOD * RECORD_BUFFER_TIMES_FOR_FRAME
					* SAMPLE_BIT * nChannels / 8;
		} else {
			sampleRate = 16000;
			FRAME_PERIOD = FRAME_PERIOD_16K;
			RECORD_BUFFER_FOR_SECS = FRAME_PERIOD * RECORD_BUFFER_TIMES_FOR_FRAME
					* SAMPLE_BIT * nChannels / 8;
		}

		if (nChannels == 1) {
			channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		} else {
			channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}
		audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

		int recordBufferSize = RECORD_BUFFER_FOR_SECS;

		final int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
				channelConfiguration, audioEncoding);

		if (recordBufferSize < minBufferSize) { // 不能小于系统要求的最小缓冲区
			recordBufferSize = minBufferSize;
			Log.w("PCM recorder", "Increasing buffer size to "
					+ Integer.toString(recordBufferSize));
		}

		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				sampleRate, channelConfiguration, audioEncoding, recordBufferSize);

		// One notification period of samples: 2048 bytes at 16 kHz mono and 1024 at 8 kHz, both 64
		// ms of audio.
		mDataBuffer = new byte[FRAME_PERIOD * nChannels * SAMPLE_BIT / 8];

		Log.d("WCDLog", "\nSampleRate:" + sampleRate
				+ "\nChannel:" + channelConfiguration + "\nFormat:"
				+ audioEncoding + "\nFramePeriod:" + FRAME_PERIOD
				+ "\nBufferSize:" + recordBufferSize + "\nMinBufferSize:"
				+ minBufferSize + "\nActualBufferSize:" + mDataBuffer.length + "\n");

		if (mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e("PCM recorder", "create AudioRecord error");
			throw new SpeechError(9,-999);
		}

		// 每帧触发一次回调读取数据
		mRecorder.setRecordPositionUpdateListener(mRecordListener);
		// The period is counted in frames, so with the 1024-frame period at 16 kHz the listener
		// runs about every 64 ms.
		mRecorder.setPositionNotificationPeriod(FRAME_PERIOD);
	}
	
	private AudioRecord.OnRecordPositionUpdateListener mRecordListener = new AudioRecord.OnRecordPositionUpdateListener()
	{
		@Override
		public void onMarkerReached(AudioRecord recorder) {

		}

		@Override
		public void onPeriodicNotification(AudioRecord recorder) {
			if (recorder != null){
				readRecordData();
			}
		}
	};

	// Synchronized: the first read runs on the thread that starts recording and later ones on the
	// notification thread, and all of them fill mDataBuffer.
	private synchronized int readRecordData() {
		int nRet = 0;
		if (mRecorder != null) {
			Log.d(TAG, "Record read data begin");
			nRet = mRecorder.read(mDataBuffer, 0, mDataBuffer.length);
			if (nRet > 0 && mOutListener != null) {
				Log.d(TAG, "Record read data = " + mDataBuffer.length + " real=" + nRet);
				mOutListener.onRecordBuffer(mDataBuffer, nRet);
			}
		}

		return nRet;
	}

	public void startRecording(PcmRecordListener listener) throws SpeechError
	{
		mOutListener = listener;
		
		if ( null == mRecorder)
		{
			throw new SpeechError(9,-999);
		}
		
		try {
			Log.d(TAG, "start state = " + mRecorder.getState());
			// Starting twice is rejected; like any failure inside this block it surfaces as
			// SpeechError(9,-999).
			if (mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				throw new SpeechError(9,-999);
			}

			mRecorder.startRecording();

			// Reads the first frame right away instead of waiting one period for the first
			// notification.
			readRecordData();
		} catch (Exception e) {
			e.printStackTrace();
			
			throw new SpeechError(9,-999);
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				Log.d(TAG, "stop begin");
				if (mRecorder != null
						&& mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					Log.d(TAG, "stop state = 3");
					// Notifications are switched off before stopping so no callback reads from the
					// stopped recorder; the recorder stays allocated until release.
					mRecorder.setPositionNotificationPeriod(-1);
					mRecorder.setRecordPositionUpdateListener(null);
					mRecorder.stop();
					Log.d(TAG, "stop success");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void release() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}
}
