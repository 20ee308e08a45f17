/*
 * Receives synthesized audio and errors; SynthesizerPlayer implements it to fill its PcmBuffer.
 */
package com.iflytek.speech;

import java.util.ArrayList;

/**
 * 合成音频回调，在合成线程上调用。
 */
public interface SynthesizerListener {
	/**
	 * 合成的音频块，以及已合成文本的百分比；最后一次为100。
	 */
	public void onBufferReceived(ArrayList<byte[]> datas, int percent);

	public void onError(SpeechError error);
}
