package com.iflytek.speech;

import com.iflytek.msc.isr.GrammarResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 识别过程回调。SpeechRecognizer delivers every call on the main thread.
 */
public interface RecognizerListener {
	/**
	 * 录音开始。
	 */
	public void onBeginOfSpeech();

	/**
	 * 录音数据及其音量。
	 */
	public void onBufferReceived(byte[] buffer, int volume);

	/**
	 * 检测到说话结束，录音已停止。
	 */
	public void onEndOfSpeech();

	/**
	 * 最后一条听写结果，之后识别结束。
	 */
	public void onResult(String result);

	public void onExpandResult(ArrayList<HashMap<String, String>> array);

	/**
	 * 语法识别结果，之后识别结束。
	 */
	public void onGrammarResult(ArrayList<GrammarResult> results);

	/**
	 * 部分听写结果。
	 */
	public void onPartialResult(String result);

	/**
	 * 出错，之后识别结束。
	 */
	public void onError(SpeechError error);
}
