/*
 * Shows a RecognizerView in a dialog with no title bar; the view's exit callback dismisses the
 * dialog, and onStart begins recognition each time the dialog is shown.
 */
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 语音识别对话框，内容为RecognizerView。每次显示时开始识别，识别结束或取消时关闭。
 */
public class RecognizerDialog extends Dialog {
	private RecognizerView mView;

	public RecognizerDialog(Context context, String appid) {
		super(context);
		// Android requires window features to be requested before setContentView, so this call
		// must come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mView = new RecognizerView(context, appid);
		mView.setExitCallback(new ExitCallback() {
			public void exit() {
				dismiss();
			}
		});
		setContentView(mView);
	}

	/**
	 * 设置识别结果监听。
	 */
	public void setListener(RecognizerResultListener listener) {
		mView.setResultListener(listener);
	}

	/**
	 * 设置识别引擎，如"sms"，在显示对话框之前调用。
	 */
	public void setEngine(String ent) {
		mView.setParam(ent, null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mView.start();
	}
}
