/*
 * Contract the panel calls once it has finished and should be closed.
 */
package com.iflytek.ui;

/**
 * 界面退出回调，用于通知调用方完成界面退出处理。
 */
public interface ExitCallback {
	public void exit();
}
