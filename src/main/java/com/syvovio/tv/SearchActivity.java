/*
 * Screen where the user enters a keyword by typing or speaking, then opens SearchResultActivity
 * with it under the "keyword" extra. Speech goes through the iFlytek RecognizerDialog when the
 * "tvControl" preference is true, which is the default. Otherwise it goes through the system
 * recognizer with startActivityForResult. Recognized text from either path ends up in the same
 * edit box.
 */
package com.syvovio.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.msc.isr.GrammarResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerResultListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索界面，包括输入框、语音、搜索  （关键词搜索）
 * 关键词为自己输入或者从语音转换。
 */
public class SearchActivity extends Activity implements OnClickListener,
		RecognizerResultListener {

	private static final int DIALOG_IAT = 2;     // 讯飞语音识别对话框的id
	private static final int REQUEST_ASK_SHARE = 1; // 请求码，调用android的语音识别时，startActivityForResult的requestCode
	private boolean iflyInstalled = true;        // 是否安装讯飞语音识别

	private EditText editText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//隐藏标题
		setContentView(R.layout.searchactivity);
		// The preference is read once, when the screen is created, so a change takes effect on the
		// next launch.
		iflyInstalled = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("tvControl", true);
		//控件初始化
		Button searchbutton = (Button) findViewById(R.id.searchButton);
		searchbutton.setOnClickListener(this);
		Button voicebutton = (Button) findViewById(R.id.voiceButton);
		voicebutton.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.EditText11);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 语音输入
		case R.id.voiceButton:
			if (iflyInstalled) {
				showDialog(DIALOG_IAT);
			} else {
				try {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "-示例.智控-");
					// The answer comes back in onActivityResult under REQUEST_ASK_SHARE.
					startActivityForResult(intent, REQUEST_ASK_SHARE);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(SearchActivity.this, "您的设备不支持！",Toast.LENGTH_LONG).show();
				}
			}
			break;
			// 搜索输入的关键词
		case R.id.searchButton:
			// Character 12290 is replaced with a space, and the text is then trimmed. A query made
			// only of spaces and that character is rejected as empty.
			String input = editText.getText().toString()
					.replace((char) 12290, (char) 32).trim();
			if (!input.equals("") && input != null) {
				Toast.makeText(SearchActivity.this, "请稍候...", Toast.LENGTH_SHORT)
						.show();
				Intent requestIntent = new Intent();
				requestIntent.setClass(SearchActivity.this,
						SearchResultActivity.class);
				Bundle b = new Bundle();
				b.putString("keyword", input);
				requestIntent.putExtras(b);
				startActivity(requestIntent);
			} else {
				Toast.makeText(SearchActivity.this, "请输入有效的关键词",Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for this request is handled. Several results open a single-choice list
		// with the first one preselected, and the chosen one replaces the text. One result is set
		// directly, and zero results change nothing.
		if (requestCode == REQUEST_ASK_SHARE && resultCode == RESULT_OK) {
			ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// 多个识别结果时让用户选择，否则直接填入编辑框。
			final String[] resut = new String[result.size()];
			for (int i = 0; i < result.size(); i++) {
				resut[i] = result.get(i);
			}
			if (result.size() > 1) {			
				new AlertDialog.Builder(this)
						.setTitle("结果列表")
						.setSingleChoiceItems(resut, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										editText.setText(resut[which]);
										dialog.dismiss();
									}

								}).setNegativeButton("取消", null).show();				
			} else if (result.size() == 1) {// result的空间是变化的，因为是list
				editText.setText(resut[0]);			
			}		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Iat 初始化语音识别Dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// The Activity creates this dialog once per id and reuses it, and onPrepareDialog runs
		// before each showing.
		case DIALOG_IAT:
			// 初始化识别引擎
			RecognizerDialog iatDialog = new RecognizerDialog(this,
					getString(R.string.app_id));
			iatDialog.setListener(this);
			dialog = iatDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * 传递给语音识别Dialog 的参数.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {

		case DIALOG_IAT: 
			SpeechConfig.setRecordRate(16000);// 设定音频的录音采样率
			((RecognizerDialog) dialog).setEngine("sms");// 设置语音识别的模式
			// The box is cleared on each showing because fillResultText appends instead of
			// replacing.
			editText.setText(null);// Clear the input box.
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	/*
	 * 语音识别结果扩展回调接口.
	 */
	@Override
	public void onExpandResult(ArrayList<HashMap<String, String>> results) {

	}

	/*
	 * 获取语音识别结果.
	 */
	@Override
	public void onPartialResult(String result) {
		// Partial results are appended as well, so they add up in the box together with the final
		// result.
		result = result.replace((char) 12290, (char) 32).trim();
		fillResultText(result);
	}

	/*
	 * 获取语法搜索结果.
	 */
	@Override
	public void onGrammarResult(ArrayList<GrammarResult> results) {

	}

	/*
	 * 获取识别结果（讯飞的识别接口）
	 */
	@Override
	public void onResult(String result, long errorCode) {
		result = result.replace((char) 12290, (char) 32).trim();
		fillResultText(result);
	}

	// 将语音识别的结果填入编辑框中
	private void fillResultText(String result) {
		// Appends to the existing text, then moves the cursor to the end so typing continues after
		// the recognized text.
		editText.append(result);
		editText.setSelection(editText.length());
	}

}
