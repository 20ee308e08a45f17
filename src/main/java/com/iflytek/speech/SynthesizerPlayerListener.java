package com.iflytek.speech;

/**
 * 合成播放回调。SynthesizerPlayer delivers every call on the main thread.
 */
public interface SynthesizerPlayerListener {
	/**
	 * 已缓冲的百分比。
	 */
	public void onBufferPercent(int percent);

	public void onConnected();

	/**
	 * 播放追上了合成，等待后续音频。
	 */
	public void onPlayPaused();

	/**
	 * 已播放的百分比，100表示播放完毕。
	 */
	public void onPlayPercent(int percent);

	public void onPlayBegin();

	/**
	 * 后续音频已到，继续播放。
	 */
	public void onPlayResumed();

	public void onError(SpeechError error);
}
