/*
 * Callback that receives the grammar id produced by a successful word-list upload.
 */
package com.iflytek.ui;

public interface UploadListener {
	/**
	 * 上传用户词表成功之后，返回本次上传的语法描述文本的id（grammarid）。
	 * @param grammarid 
	 */
	public void onGrammarId(String grammarid);
}
