package com.iflytek.speech;

/**
 * 用户词表上传回调。SpeechRecognizer delivers every call on the main thread.
 */
public interface GrammarListener {
	/**
	 * 已连接服务器，开始上传。
	 */
	public void onConnected();

	/**
	 * 上传成功，返回语法id。
	 */
	public void onGrammarId(String grammarid);

	public void onError(SpeechError error);
}
