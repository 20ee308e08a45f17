package com.iflytek.ui;

import com.iflytek.msc.isr.GrammarResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 语音听写结果返回接口
 */
public interface RecognizerResultListener {
	/**
	 * 语音识别结果回调。
	 * 
	 * @param results
	 *            识别结果。
	 * @param timelen
	 *            从说话结束到得到结果所用的时间（毫秒）。
	 */
	public void onResult(String results, long timelen);

	/**
	 * 扩展结果数组返回。
	 * 
	 * @param array
	 *            扩展结果数组。
	 */
	public void onExpandResult(ArrayList<HashMap<String, String>> array);

	/**
	 * 语法识别结果返回。
	 * 
	 * @param results
	 *            语法识别结果。
	 */
	public void onGrammarResult(ArrayList<GrammarResult> results);
	
	/**
	 * 部分听写结果回调。
	 * 
	 * @param result
	 *            部分听写结果。
	 */
	public void onPartialResult(String result);
}
